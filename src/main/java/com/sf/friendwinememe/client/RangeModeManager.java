/*
 * Runs server-side "range mode" effects, each keyed by the id of a central floating entity and
 * stored in the shared ACTIVE map. start registers a RangeState and broadcasts it, and tick,
 * called repeatedly, scans every level each call. It takes over new entities in a box around the
 * centre layer, orbiting them if asked, and turns the ring of blocks at layerY into disguise
 * entities. Each takeover records what is needed to undo it in the state's sets and maps. stop,
 * stopAll and stopEntityEffect use those records to restore the world and tell every client to end
 * the effect.
 */
package com.sf.friendwinememe.client;

import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;
import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import com.sf.friendwinememe.procedures.BlockTransformHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class RangeModeManager {
    /**
     * Settings of one active range plus the bookkeeping filled in by tickState; the sets and maps
     * are concurrent because the same state is read and changed by tick, stop and
     * stopEntityEffect.
     */
    public static class RangeState {
        public final int centerId;
        public final Vec3 centerPos;
        public final int layerY;
        public final long startMs, durationMs;
        public final int radius;
        public final boolean orbit;
        public final double orbitSpeed;
        public final boolean affectBlocks;
        public final boolean blockOrbit;
        public final String musicName;
        /**
         * Ids of entities taken over; membership here is what makes a later tick treat an entity
         * as already set up rather than new.
         */
        public final Set<Integer> affectedEntities = ConcurrentHashMap.newKeySet();
        public final Set<Integer> affectedBlocks = ConcurrentHashMap.newKeySet();
        /**
         * Position, yaw and join time recorded once, when an entity is first taken over; the orbit
         * is computed from these, and stop uses position and yaw to put the entity back.
         */
        public final Map<Integer, Vec3> entityOriginalPos = new ConcurrentHashMap<>();
        public final Map<Integer, Float> entityOriginalYaw = new ConcurrentHashMap<>();
        public final Map<Integer, Long> entityJoinMs = new ConcurrentHashMap<>();

        public RangeState(int centerId, Vec3 centerPos, int layerY,
                          long startMs, long durationMs, int radius, boolean orbit, double orbitSpeed,
                          boolean affectBlocks, boolean blockOrbit, String musicName) {
            this.centerId = centerId;
            this.centerPos = centerPos;
            this.layerY = layerY;
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.radius = radius;
            this.orbit = orbit;
            this.orbitSpeed = orbitSpeed;
            this.affectBlocks = affectBlocks;
            this.blockOrbit = blockOrbit;
            this.musicName = musicName;
        }
    }

    /**
     * Active ranges keyed by centre entity id, so starting a second range with the same centre
     * replaces the first one's state.
     */
    private static final Map<Integer, RangeState> ACTIVE = new ConcurrentHashMap<>();

    public static void start(RangeState state) {
        ACTIVE.put(state.centerId, state);

        // 立即向所有玩家广播范围模式开始
        PacketDistributor.sendToAllPlayers(
                new FriendWineMemeModNetwork.RangeModeStartPacket(
                        state.centerId, state.startMs, state.durationMs, state.radius,
                        state.orbit, state.orbitSpeed,
                        state.affectBlocks, state.blockOrbit,
                        state.layerY,
                        state.centerPos.x, state.centerPos.y, state.centerPos.z
                )
        );
    }

    public static void stop(int centerId) {
        // Removing first means a repeated stop for the same id finds nothing and returns at once.
        RangeState state = ACTIVE.remove(centerId);
        if (state == null) return;

        // 还原所有被影响的方块
        for (int id : state.affectedBlocks) {
            // Each block id may belong to any level, so it is looked up across all of them; if it
            // is no longer found, only the stop packet is still sent.
            var e = findEntity(id);
            if (e instanceof BlockDisguiseEntity bde) bde.restoreSilent();
            PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(id));
        }

        // 还原所有被影响的生物
        for (int id : state.affectedEntities) {
            var e = findEntity(id);
            // Players are never teleported back, but each of them loses the invulnerability and
            // still gets the stop packet below.
            if (e instanceof Player) e.setInvulnerable(false);
            // An entity is only moved back if its start position was recorded; when no yaw is
            // stored, the facing is left as the orbit left it.
            if (e != null && !(e instanceof Player)) {
                var pos = state.entityOriginalPos.get(id);
                if (pos != null) {
                    e.teleportTo(pos.x, pos.y, pos.z);
                    Float yaw = state.entityOriginalYaw.get(id);
                    if (yaw != null) {
                        e.setYRot(yaw);
                        e.setYHeadRot(yaw);
                    }
                    e.setInvulnerable(false);
                }
            }
            PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(id));
        }

        // 移除中心实体
        Entity center = findEntity(centerId);
        if (center instanceof FloatingTransparencyEntity fte) fte.discard();

        PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.RangeModeStopPacket(centerId));
        PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(centerId));
    }

    public static void stopAll() {
        // The keys are copied first because stop removes entries from ACTIVE while this loop walks
        // them.
        for (int id : new ArrayList<>(ACTIVE.keySet())) stop(id);
    }

    /**
     * Checks every active range, so an entity counts as affected if any one range holds it.
     */
    public static boolean isEntityAffected(int entityId) {
        for (var state : ACTIVE.values()) {
            if (state.affectedEntities.contains(entityId)) return true;
        }
        return false;
    }

    /**
     * Tries each loaded level in turn and returns the first entity with that id, or null when no
     * server is running or no level has it.
     */
    private static Entity findEntity(int id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (var level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) return e;
        }
        return null;
    }

    public static void tick() {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        List<Integer> toStop = new ArrayList<>();
        // A range ends when its centre is gone, is not a FloatingTransparencyEntity, or reports
        // itself expired; ids are gathered and stopped after the walk so ACTIVE is changed only
        // once the loop is done.
        for (RangeState state : ACTIVE.values()) {
            Entity center = findEntity(state.centerId);
            if (center == null || center.isRemoved() || !(center instanceof FloatingTransparencyEntity fte)) {
                toStop.add(state.centerId);
                continue;
            }
            if (fte.isExpired()) {
                toStop.add(state.centerId);
                continue;
            }

            // 遍历每个维度
            for (ServerLevel level : server.getAllLevels()) {
                tickState(level, state, fte);
            }
        }
        for (int id : toStop) stop(id);
    }

    /**
     * Does one update of a range in one level; calling it again is harmless because entities
     * already in affectedEntities skip setup and blocks with a disguise entity on them are
     * skipped.
     */
    private static void tickState(ServerLevel level, RangeState state, FloatingTransparencyEntity center) {
        Vec3 c = state.centerPos;
        double radiusSqr = (double) state.radius * state.radius;

        // === 处理生物 ===
        AABB box = new AABB(c.x - state.radius, state.layerY - 1, c.z - state.radius,
                c.x + state.radius, state.layerY + 2, c.z + state.radius);
        // The filter also makes each matching entity invulnerable, on every tick it is seen, not
        // only on the first one.
        List<Entity> entities = level.getEntities((Entity) null, box, e -> isValidTarget(e, state));

        for (Entity e : entities) {
            if (!state.affectedEntities.contains(e.getId())) {
                state.affectedEntities.add(e.getId());
                state.entityOriginalPos.put(e.getId(), e.position());
                state.entityOriginalYaw.put(e.getId(), e.getYRot());
                state.entityJoinMs.put(e.getId(), System.currentTimeMillis());

                // 透明化特效
                PacketDistributor.sendToAllPlayers(
                        new FriendWineMemeModNetwork.TransparencyEffectPacket(
                                e.getId(),
                                state.durationMs > 0 ? (int) (state.durationMs / 1000) : -1, 0));

                // 播放音乐
                if (Config.isPlayMusic()) {
                    var musicRl = FriendWineMemeModMainMusicRegistry.get(state.musicName);
                    PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.PlayMusicPacket(
                            e.blockPosition(), e.getId(), System.currentTimeMillis(), musicRl));
                }
            }

            // 公转 + 自转
            if (state.orbit && state.orbitSpeed > 0 && !(e instanceof Player)) {
                Vec3 orig = state.entityOriginalPos.get(e.getId());
                Long joinMs = state.entityJoinMs.get(e.getId());
                if (orig != null && joinMs != null) {
                    // Orbit radius and starting angle come from the recorded position relative to
                    // the centre, so each entity keeps its own distance and circles from where it
                    // started.
                    double dx = orig.x - c.x, dz = orig.z - c.z;
                    double radius = Math.sqrt(dx * dx + dz * dz);
                    double initialAngle = Math.atan2(dz, dx);

                    double myElapsed = (System.currentTimeMillis() - joinMs) / 1000.0;
                    // Gives each entity a speed factor from 0.8 to 1.29 by id, e.g. id 123 gives
                    // 123 % 50 = 23 and a factor of 1.03.
                    double speedOffset = 0.8 + (e.getId() % 50) / 100.0;
                    // The angle is in degrees, e.g. orbitSpeed 30 after 2 seconds with factor 1.03
                    // gives 61.8 degrees past the starting angle.
                    double myAngle = state.orbitSpeed * myElapsed * speedOffset;
                    double a = Math.toRadians(myAngle);

                    double nx = c.x + radius * Math.cos(initialAngle + a);
                    double nz = c.z + radius * Math.sin(initialAngle + a);
                    // The height always stays at the recorded y, so entities circle on a flat
                    // ring.
                    e.teleportTo(nx, orig.y, nz);

                    // Adding 90 degrees to the position angle points the entity along the circle's
                    // tangent, so it faces the way it moves.
                    float tangent = (float) (Math.toDegrees(initialAngle + a) + 90);
                    e.setYRot(tangent);
                    e.setYHeadRot(tangent);
                    if (e instanceof LivingEntity le) {
                        le.yBodyRot = tangent;
                    }
                }
            }
        }

        // === 处理方块 ===
        if (state.affectBlocks) {
            for (int dx = -state.radius; dx <= state.radius; dx++) {
                for (int dz = -state.radius; dz <= state.radius; dz++) {
                    // Keeps a disc of cells instead of the square, e.g. radius 2 keeps 13 of the
                    // 25 cells, dropping corners such as (2, 1) where 4 + 1 > 4.
                    if (dx * dx + dz * dz > radiusSqr) continue;
                    BlockPos pos = new BlockPos((int) Math.floor(c.x) + dx, state.layerY,
                            (int) Math.floor(c.z) + dz);
                    BlockState bs = level.getBlockState(pos);
                    // Air and blocks with negative destroy speed are left as they are.
                    if (bs.isAir() || bs.getDestroySpeed(level, pos) < 0) continue;

                    // 检查是否已经被转换
                    // A disguise entity already standing at this exact block means the block was
                    // converted earlier, so it is not converted a second time on later ticks.
                    boolean exists = !level.getEntitiesOfClass(BlockDisguiseEntity.class,
                            new AABB(pos), e -> BlockPos.containing(e.getX(), e.getY(), e.getZ()).equals(pos)).isEmpty();
                    if (exists) continue;

                    BlockTransformHelper.TransformResult result = BlockTransformHelper.tryTransform(level, pos, state.durationMs);
                    // Only a successful transform is recorded and announced; a failed position is
                    // simply tried again on the next tick.
                    if (result.isSuccess()) {
                        BlockDisguiseEntity bde = result.entity;
                        bde.setEffectStartMs(System.currentTimeMillis());
                        state.affectedBlocks.add(bde.getId());

                        // 透明化特效
                        PacketDistributor.sendToAllPlayers(
                                new FriendWineMemeModNetwork.TransparencyEffectPacket(
                                        bde.getId(),
                                        state.durationMs > 0 ? (int) (state.durationMs / 1000) : -1, 0));

                        // 播放音乐
                        if (Config.isPlayMusic()) {
                            var musicRl = FriendWineMemeModMainMusicRegistry.get(state.musicName);
                            PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.PlayMusicPacket(
                                    pos, bde.getId(), System.currentTimeMillis(), musicRl));
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves out the centre, disguised blocks, dropped items, experience orbs and removed
     * entities, and makes every entity it accepts invulnerable as a side effect.
     */
    private static boolean isValidTarget(Entity e, RangeState state) {
        if (e instanceof FloatingTransparencyEntity) return false;
        if (e instanceof BlockDisguiseEntity) return false;
        if (e instanceof ItemEntity) return false;
        if (e instanceof ExperienceOrb) return false;
        if (e.isRemoved()) return false;
        e.setInvulnerable(true);
        return true;
    }

    /**
     * Ends the effect for one id in every active range, looking in both the entity set and the
     * block set, since the same id is checked against each.
     */
    public static void stopEntityEffect(int entityId) {
        for (var state : ACTIVE.values()) {
            if (state.affectedEntities.remove(entityId)) {
                Vec3 orig = state.entityOriginalPos.remove(entityId);
                state.entityJoinMs.remove(entityId);
                Entity e = findEntity(entityId);
                if (e instanceof Player) e.setInvulnerable(false);
                // Unlike stop, only the position is restored here and the stored yaw is kept.
                if (e != null && orig != null && !(e instanceof Player)) {
                    e.teleportTo(orig.x, orig.y, orig.z);
                    e.setInvulnerable(false);
                }
                PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(entityId));
            }
            if (state.affectedBlocks.remove(entityId)) {
                var e = findEntity(entityId);
                if (e instanceof BlockDisguiseEntity bde) bde.restoreSilent();
                PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(entityId));
            }
        }
    }
}
