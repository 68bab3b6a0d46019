/*
 * Keeps the active range-mode areas on the client in a shared singleton, one per center entity id.
 * Each area stores its start time, radius and orbit settings. The orbit angle grows with
 * wall-clock time since the start, and lookups match a position to an area by horizontal distance
 * from its center, ignoring height.
 */
package com.sf.friendwinememe.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientRangeMode {

	public static class State {
		public final int centerId;
		public final long startMs;
		public final long durationMs;
		public final int radius;
		public final boolean orbit;
		public final double orbitSpeed;
		public final boolean affectBlocks;
		public final boolean blockOrbit;
		public final int layerY;
		public final Vec3 centerPos;

		State(int centerId, long startMs, long durationMs, int radius, boolean orbit, double orbitSpeed, boolean affectBlocks, boolean blockOrbit, int layerY, Vec3 centerPos) {
			this.centerId = centerId;
			this.startMs = startMs;
			this.durationMs = durationMs;
			this.radius = radius;
			this.orbit = orbit;
			this.orbitSpeed = orbitSpeed;
			this.affectBlocks = affectBlocks;
			this.blockOrbit = blockOrbit;
			this.layerY = layerY;
			this.centerPos = centerPos;
		}
	}

	/**
	 * A concurrent map. Calling start with an existing center id replaces that area.
	 */
	private final Map<Integer, State> STATES = new ConcurrentHashMap<>();

	public void start(int centerId, long startMs, long durationMs, int radius, boolean orbit, double orbitSpeed, boolean affectBlocks, boolean blockOrbit, int layerY, Vec3 centerPos) {
		STATES.put(centerId, new State(centerId, startMs, durationMs, radius, orbit, orbitSpeed, affectBlocks, blockOrbit, layerY, centerPos));
	}

	public void stop(int centerId) {
		STATES.remove(centerId);
	}

	public void stopAll() {
		STATES.clear();
	}

	public double getOrbitAngle(int centerId) {
		State s = STATES.get(centerId);
		if (s == null) return 0;
		// The angle is elapsed seconds times orbitSpeed. For example, 2500 ms at speed 36 gives
		// 90. An unknown center yields 0.
		long elapsed = System.currentTimeMillis() - s.startMs;
		return elapsed / 1000.0 * s.orbitSpeed;
	}

	/**
	 * 查找给定 x,z 位置被哪个距离模式覆盖。
	 */
	public State findForBlock(double x, double z) {
		// Returns the first area whose circle contains the point, edge included: radius 5 with
		// offset (3, 4) gives 25 <= 25. If areas overlap, the map's iteration order decides which
		// one wins. The radius is squared in double.
		for (State s : STATES.values()) {
			double dx = x - s.centerPos.x;
			double dz = z - s.centerPos.z;
			if (dx * dx + dz * dz <= (double) s.radius * s.radius) return s;
		}
		return null;
	}

	/**
	 * 查找给定实体被哪个距离模式覆盖（按 x,z 判定，无视 Y）
	 */
	public State findFor(Entity entity) {
		return findForBlock(entity.getX(), entity.getZ());
	}

	public boolean isEmpty() {
		return STATES.isEmpty();
	}

	public static final ClientRangeMode INSTANCE = new ClientRangeMode();
}
