/*
 * Defines the mod's server-to-client payloads and the client-side state they drive.
 * registerPayloads puts six play-to-client payload types and the config sync payload on one
 * registrar, and each handler moves its work to the client thread through enqueueWork.
 * TransparencyEffectPacket fills ANIMS with a start time and duration for each entity. On every
 * client tick, expired entries are dropped and their music and block disguise are stopped. The
 * living-entity render events read ANIMS to squash, stretch, orbit and spin the model, stop
 * packets remove that state early, and range-mode packets pass their parameters to
 * ClientRangeMode.
 */
package com.sf.friendwinememe.init;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.ConfigSync;
import com.sf.friendwinememe.client.ClientRangeMode;
import com.sf.friendwinememe.client.DisguiseShadowCache;
import com.sf.friendwinememe.client.MusicManager;
import com.sf.friendwinememe.client.OrbitHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class FriendWineMemeModNetwork {


	public static void init() {
	}

	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Every payload below, and the config sync payload, shares this version string.
		PayloadRegistrar r = event.registrar("2");
		r.playToClient(TransparencyEffectPacket.TYPE, TransparencyEffectPacket.STREAM_CODEC,
				(p, c) -> TransparencyEffectPacket.handle(p, c));
		r.playToClient(PlayMusicPacket.TYPE, PlayMusicPacket.STREAM_CODEC,
				(p, c) -> PlayMusicPacket.handle(p, c));
		r.playToClient(StopEffectPacket.TYPE, StopEffectPacket.STREAM_CODEC,
				(p, c) -> StopEffectPacket.handle(p, c));
		r.playToClient(StopAllEffectPacket.TYPE, StopAllEffectPacket.STREAM_CODEC,
				(p, c) -> StopAllEffectPacket.handle(p, c));
		r.playToClient(RangeModeStartPacket.TYPE, RangeModeStartPacket.STREAM_CODEC,
				(p, c) -> RangeModeStartPacket.handle(p, c));
		r.playToClient(RangeModeStopPacket.TYPE, RangeModeStopPacket.STREAM_CODEC,
				(p, c) -> RangeModeStopPacket.handle(p, c));
		// The config sync payload is registered on the same registrar, so it depends on this event
		// firing.
		ConfigSync.init(r);
	}

	/**
	 * Starts the bounce animation for one entity. A durationSeconds of zero or less means no time
	 * limit, and elapsedMs is how far into the effect the sender already is.
	 */
	public record TransparencyEffectPacket(int entityId, int durationSeconds, long elapsedMs) implements CustomPacketPayload {
		public static final Type<TransparencyEffectPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "transparency_effect"));

		/**
		 * The decoder must read fields in the same order they are written: varint id, varint
		 * seconds, then a long.
		 */
		public static final StreamCodec<FriendlyByteBuf, TransparencyEffectPacket> STREAM_CODEC = StreamCodec
				.of((buf, pkt) -> {
					buf.writeVarInt(pkt.entityId());
					buf.writeVarInt(pkt.durationSeconds());
					buf.writeLong(pkt.elapsedMs());
				}, buf -> new TransparencyEffectPacket(buf.readVarInt(), buf.readVarInt(), buf.readLong()));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(TransparencyEffectPacket pkt, IPayloadContext ctx) {
			ctx.enqueueWork(() -> {
				// Converts seconds to milliseconds and uses -1 for unlimited; for example 5
				// becomes 5000, and 0 or -1 becomes -1.
				long dur = pkt.durationSeconds() > 0 ? (long) pkt.durationSeconds() * 1000 : -1;
				// Backdating the start lines the local clock up with an effect that is already
				// running. For example, an entry sent 2000 ms in with 5 seconds in total expires
				// 3000 ms later here.
				long start = System.currentTimeMillis() - pkt.elapsedMs();
				// Replaces any earlier entry for the same entity, which restarts its timing.
				ANIMS.put(pkt.entityId(), new Anim(start, dur));
			});
		}
	}

	public record StopEffectPacket(int entityId) implements CustomPacketPayload {
		public static final Type<StopEffectPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "stop_effect"));

		public static final StreamCodec<FriendlyByteBuf, StopEffectPacket> STREAM_CODEC = StreamCodec
				.of((buf, pkt) -> buf.writeVarInt(pkt.entityId()),
						buf -> new StopEffectPacket(buf.readVarInt()));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(StopEffectPacket pkt, IPayloadContext ctx) {
			// Removes every client-side trace of this one entity's effect: animation, music,
			// disguise and range state.
			ctx.enqueueWork(() -> {
				ANIMS.remove(pkt.entityId());
				MusicManager.INSTANCE.stopFor(pkt.entityId());
				// 解除方块幻觉
				DisguiseShadowCache.clear(pkt.entityId());
				// 清该中心的范围渲染状态
				ClientRangeMode.INSTANCE.stop(pkt.entityId());
			});
		}
	}

	/** 范围模式开始：下发参数与启动时刻 */
	public record RangeModeStartPacket(int centerId, long startMs, long durationMs, int radius,
	                                   boolean orbit, double orbitSpeed, boolean affectBlocks,
	                                   boolean blockOrbit, int layerY,
	                                   double cx, double cy, double cz) implements CustomPacketPayload {
		public static final Type<RangeModeStartPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "range_mode_start"));
		/**
		 * Twelve fields in a fixed order. The decoder's constructor arguments mirror the writes,
		 * so adding a field means changing the writer, the reader and the record together.
		 */
		public static final StreamCodec<FriendlyByteBuf, RangeModeStartPacket> STREAM_CODEC = StreamCodec
				.of((buf, pkt) -> {
					buf.writeVarInt(pkt.centerId());
					buf.writeLong(pkt.startMs());
					buf.writeLong(pkt.durationMs());
					buf.writeVarInt(pkt.radius());
					buf.writeBoolean(pkt.orbit());
					buf.writeDouble(pkt.orbitSpeed());
					buf.writeBoolean(pkt.affectBlocks());
					buf.writeBoolean(pkt.blockOrbit());
					buf.writeVarInt(pkt.layerY());
					buf.writeDouble(pkt.cx()); buf.writeDouble(pkt.cy()); buf.writeDouble(pkt.cz());
				}, buf -> new RangeModeStartPacket(buf.readVarInt(), buf.readLong(), buf.readLong(),
						buf.readVarInt(), buf.readBoolean(), buf.readDouble(), buf.readBoolean(),
						buf.readBoolean(), buf.readVarInt(),
						buf.readDouble(), buf.readDouble(), buf.readDouble()));
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
		public static void handle(RangeModeStartPacket pkt, IPayloadContext ctx) {
			// Passes every value through unchanged, except that the center coordinates are rebuilt
			// into a Vec3.
			ctx.enqueueWork(() -> ClientRangeMode.INSTANCE.start(
					pkt.centerId(), pkt.startMs(), pkt.durationMs(), pkt.radius(), pkt.orbit(),
					pkt.orbitSpeed(), pkt.affectBlocks(), pkt.blockOrbit(), pkt.layerY(),
					new Vec3(pkt.cx(), pkt.cy(), pkt.cz())));
		}
	}

	/** 范围模式停止：清除该中心的渲染状态 */
	public record RangeModeStopPacket(int centerId) implements CustomPacketPayload {
		public static final Type<RangeModeStopPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "range_mode_stop"));
		public static final StreamCodec<FriendlyByteBuf, RangeModeStopPacket> STREAM_CODEC = StreamCodec
				.of((buf, pkt) -> buf.writeVarInt(pkt.centerId()),
						buf -> new RangeModeStopPacket(buf.readVarInt()));
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
		public static void handle(RangeModeStopPacket pkt, IPayloadContext ctx) {
			// Clears only the range state for this center; animations and music are left running.
			ctx.enqueueWork(() -> ClientRangeMode.INSTANCE.stop(pkt.centerId()));
		}
	}

	public record StopAllEffectPacket() implements CustomPacketPayload {
		public static final Type<StopAllEffectPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "stop_all_effect"));

		/**
		 * A unit codec writes no bytes and always decodes to this same empty instance, because the
		 * packet carries no fields.
		 */
		public static final StreamCodec<FriendlyByteBuf, StopAllEffectPacket> STREAM_CODEC = StreamCodec
				.unit(new StopAllEffectPacket());

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(StopAllEffectPacket pkt, IPayloadContext ctx) {
			// Clears every animation, all music and all disguises at once instead of one entity at
			// a time.
			ctx.enqueueWork(() -> {
				ANIMS.clear();
				MusicManager.INSTANCE.stopAll();
				// 解除所有方块幻觉
				DisguiseShadowCache.clearAll();
			});
		}
	}

	public record PlayMusicPacket(BlockPos pos, int entityId, long startTimeMs, ResourceLocation music) implements CustomPacketPayload {
		public static final Type<PlayMusicPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("friendwinememe", "play_music")
		);

		public static final StreamCodec<FriendlyByteBuf, PlayMusicPacket> STREAM_CODEC = StreamCodec.of(
				(buf, pkt) -> {
					buf.writeBlockPos(pkt.pos());
					buf.writeVarInt(pkt.entityId());
					buf.writeLong(pkt.startTimeMs());
					buf.writeResourceLocation(pkt.music());
				},
				buf -> new PlayMusicPacket(buf.readBlockPos(), buf.readVarInt(), buf.readLong(), buf.readResourceLocation())
		);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(PlayMusicPacket pkt, IPayloadContext ctx) {
			// Hands playback of the given track to MusicManager on the client thread, together
			// with the sender's start time.
			ctx.enqueueWork(() -> MusicManager.INSTANCE.onPlayPacket(pkt.entityId(), pkt.startTimeMs(), pkt.music()));
		}
	}

	/**
	 * start is a local wall-clock time in milliseconds, and durationMs is -1 when the effect is
	 * unlimited.
	 */
	private record Anim(long start, long durationMs) {}

	/**
	 * Keyed by entity id, with at most one entry per entity that is bouncing.
	 */
	private static final Map<Integer, Anim> ANIMS = new ConcurrentHashMap<>();
	/**
	 * Ids whose pose was pushed in onRenderPre, so that onRenderPost pops once for each push and
	 * the pose stack stays balanced.
	 */
	private static final Set<Integer> PUSHED = ConcurrentHashMap.newKeySet();

	/**
	 * Base length of one bounce cycle; cycleMs divides it by the configured bounce speed.
	 */
	private static final long CYCLE_MS = 600;
	/**
	 * Fraction of each cycle spent squashing down; the rest of the cycle rises back up.
	 */
	private static final float T1_RATIO = 0.35f;

	/**
	 * Returns {elapsed ms, duration ms}, or null when the entity has no entry or its limited time
	 * has passed; a duration of -1 never expires here. Expired entries stay in the map until the
	 * client tick removes them.
	 */
	public static float[] getAnimProgress(int entityId) {
		Anim a = ANIMS.get(entityId);
		if (a == null) return null;
		long elapsed = System.currentTimeMillis() - a.start();
		if (a.durationMs() > 0 && elapsed >= a.durationMs()) return null;
		return new float[]{elapsed, a.durationMs()};
	}

	/**
	 * Maps cycle progress t in [0,1) to a vertical scale: an ease-out cubic from maxS down to minS
	 * over the first 35%, then an ease-in cubic back up. With maxS 1 and minS 0.5, t 0 gives 1, t
	 * 0.35 gives 0.5 and t near 1 approaches 1, so one cycle joins the next without a jump.
	 */
	public static float scaleY(float t, float maxS, float minS) {
		if (t < T1_RATIO) {
			float x = t / T1_RATIO;
			float ease = 1 - (float) Math.pow(1 - x, 3);
			return maxS - (maxS - minS) * ease;
		} else {
			float x = (t - T1_RATIO) / (1 - T1_RATIO);
			return minS + (maxS - minS) * (x * x * x);
		}
	}

	public static long cycleMs() {
		// For example, a bounce speed of 2 gives 300 ms. The clamp to at least 1 keeps the modulo
		// in onRenderPre from dividing by zero.
		long c = (long) (CYCLE_MS / (float) Config.getBounceSpeed());
		return c <= 0 ? 1 : c;
	}

	@EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
	public static class ClientHandler {
		@SubscribeEvent
		public static void onClientTick(ClientTickEvent.Post event) {
			// Skips the map walk on ticks where nothing is animating.
			if (ANIMS.isEmpty()) return;
			long now = System.currentTimeMillis();
			Iterator<Map.Entry<Integer, Anim>> it = ANIMS.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Anim> e = it.next();
				Anim a = e.getValue();
				// Unlimited entries are never removed here; only StopEffectPacket and
				// StopAllEffectPacket clear them.
				if (a.durationMs() > 0 && now - a.start() >= a.durationMs()) {
					// Removing through the iterator lets entries drop while the map is being
					// walked.
					it.remove();
					MusicManager.INSTANCE.stopFor(e.getKey());
					// 限时到期：解除方块幻觉
					DisguiseShadowCache.clear(e.getKey());
				}
			}
		}

		@SubscribeEvent
		public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
			int id = event.getEntity().getId();
			float[] d = getAnimProgress(id);
			if (d == null) return;
			long elapsed = (long) d[0];
			float maxS = (float) Config.getMaxHeight();
			float minS = (float) Config.getMinHeight();
			long cycle = cycleMs();
			// Position within the current cycle; for example, 450 ms elapsed with a 600 ms cycle
			// gives t 0.75.
			float t = (float) (elapsed % cycle) / cycle;
			float s = scaleY(t, maxS, minS);
			// Width grows as height shrinks: with maxS 1 and s 0.6, sxz is 1.2 and off lifts the
			// model by 0.06.
			float sxz = 1.0f + (maxS - s) * 0.5f;
			float off = (maxS - s) * 0.15f;

			PoseStack pose = event.getPoseStack();
			// Pushed here and popped in onRenderPost, so every transform below is undone after
			// this entity renders.
			pose.pushPose();
			OrbitHelper.applyOrbit(pose, event.getEntity());
			pose.translate(0, off, 0);
			pose.scale(sxz, s, sxz);
			if (Config.isRotate()) {
				// The angle grows with total elapsed time, so the rotate speed is in degrees per
				// second.
				float angle = (float) (elapsed / 1000.0 * Config.getRotateSpeed());
				pose.mulPose(Axis.YP.rotationDegrees(angle));
			}
			// Recorded only after the push, so an early return above leaves nothing to pop.
			PUSHED.add(id);
		}

		@SubscribeEvent
		public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
			int id = event.getEntity().getId();
			// Pops only for entities pushed this frame, and the remove also clears the flag for
			// the next frame.
			if (PUSHED.remove(id)) {
				event.getPoseStack().popPose();
			}
		}
	}
}
