/*
 * Runs server-side triggers for the transparency effect. When a non-item entity joins a level
 * carrying a stored duration but no start time, it stamps the start and sends the effect packet,
 * plus a music packet if enabled, to the entity and its trackers. After each server tick it scans
 * every level for item entities lying on the ground. A TransparencyModeItem with at least two
 * sugar item entities beside it is turned into a floating entity with a visual-only lightning bolt
 * and a registered range state. A TransparencyModeOffItem stops that state for a floating entity
 * on the same block layer close by.
 */
package com.sf.friendwinememe.procedures;

import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.client.RangeModeManager;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import com.sf.friendwinememe.item.TransparencyModeItem;
import com.sf.friendwinememe.item.TransparencyModeOffItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "friendwinememe")
public class AutoTrigger {

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;

        Entity e = event.getEntity();
        if (e instanceof ItemEntity) return;

        CompoundTag data = e.getPersistentData();
        if (!data.contains("FriendWineMemeDuration")) return;
        // The start key is written below, so an entity that keeps its persistent data sends
        // nothing on a later join.
        if (data.contains("FriendWineMemeStart")) return;

        long durationMs = data.getLong("FriendWineMemeDuration");
        long now = System.currentTimeMillis();
        data.putLong("FriendWineMemeStart", now);

        // Non-positive durations become -1, and positive ones are truncated to whole seconds: 2500
        // ms gives 2, and 999 ms gives 0.
        int durationSeconds = (durationMs > 0) ? (int)(durationMs / 1000L) : -1;
        ResourceLocation musicRl =
                FriendWineMemeModMainMusicRegistry.get(Config.getMusicName());

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(e,
            new FriendWineMemeModNetwork.TransparencyEffectPacket(e.getId(), durationSeconds, 0L));

        if (Config.isPlayMusic()) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(e,
                new FriendWineMemeModNetwork.PlayMusicPacket(e.blockPosition(), e.getId(), now, musicRl));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            // The entities are copied first, because a trigger discards and adds entities, which
            // must not change the level's entity collection while it is being iterated.
            List<Entity> all = new ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (Entity e : all) {
                if (!(e instanceof ItemEntity itemEntity)) continue;
                // Entities discarded earlier in this tick stay in the copied list, so isRemoved
                // skips them. The on-ground check delays a thrown item until it lands.
                if (!itemEntity.onGround() || itemEntity.isRemoved()) continue;
                ItemStack stack = itemEntity.getItem();

                if (stack.getItem() instanceof TransparencyModeItem) {
                    tryTriggerRangeMode(itemEntity, level);
                } else if (stack.getItem() instanceof TransparencyModeOffItem) {
                    tryStopRangeMode(itemEntity, level);
                }
            }
        }
    }

    private static void tryTriggerRangeMode(ItemEntity itemEntity, ServerLevel level) {
        // Growing the box by 0.5 on every side lets sugar that lies next to the item count. Each
        // sugar ItemEntity counts once whatever its stack size, so one stack of 64 sugar is not
        // enough.
        AABB box = itemEntity.getBoundingBox().inflate(0.5);
        List<ItemEntity> sugars = level.getEntitiesOfClass(ItemEntity.class, box,
            e -> e.getItem().is(Items.SUGAR));
        if (sugars.size() < 2) return;

        // Only the first two matches are consumed, in whatever order the lookup returned them. Any
        // further sugar stays on the ground.
        sugars.get(0).discard();
        sugars.get(1).discard();

        // 读取物品自定义数据中的时长（秒），缺省为 -1
        ItemStack stack = itemEntity.getItem();
        int durationSeconds = -1;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            if (tag.contains("FriendWineMemeDurationSeconds")) {
                durationSeconds = tag.getInt("FriendWineMemeDurationSeconds");
            }
        }
        // For example, 30 seconds gives 30000 ms. A missing, zero or negative value gives -1 ms.
        long durationMs = durationSeconds > 0 ? durationSeconds * 1000L : -1L;

        double px = itemEntity.getX();
        double py = itemEntity.getY();
        double pz = itemEntity.getZ();
        // The floored Y is the layer key the stop path matches against. For example, y = 64.9
        // gives 64, and y = -1.2 gives -2.
        int layerY = (int) Math.floor(py);

        // The item is discarded only after its stack and position have been read, because both are
        // still used below.
        itemEntity.discard();

        // 在物品上方生成悬浮透明实体
        FloatingTransparencyEntity fte =
            FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get().create(level);
        if (fte == null) return;
        // The floating entity appears two blocks above the item, at the item's X and Z.
        fte.moveTo(px, py + 2, pz, 0, 0);
        fte.setRenderStack(stack.copyWithCount(1));
        fte.setStartMs(System.currentTimeMillis());
        fte.setDurationMs(durationMs);
        // 传入当前Config参数（作为固定配置）
        fte.rangeRadius = Config.getRangeRadius();
        fte.orbit = Config.isOrbit();
        fte.orbitSpeed = Config.getOrbitSpeed();
        fte.affectBlocks = Config.isAffectBlocks();
        fte.blockOrbit = Config.isBlockOrbit();
        fte.layerY = layerY;
        fte.musicRl = FriendWineMemeModMainMusicRegistry.get(Config.getMusicName());
        level.addFreshEntity(fte);

        // 仅视觉效果的闪电
        LightningBolt lightning =
            EntityType.LIGHTNING_BOLT.create(level);
        if (lightning != null) {
            lightning.moveTo(px, py, pz);
            lightning.setVisualOnly(true);
            level.addFreshEntity(lightning);
        }

        // 登记到区域模式管理器（该层固定配置）
        RangeModeManager.start(new RangeModeManager.RangeState(
            fte.getId(), fte.position(), layerY,
            fte.getStartMs(), durationMs,
            fte.rangeRadius, fte.orbit, fte.orbitSpeed,
            fte.affectBlocks, fte.blockOrbit,
            Config.getMusicName()));
    }

    private static void tryStopRangeMode(ItemEntity itemEntity, ServerLevel level) {
        double px = itemEntity.getX();
        double py = itemEntity.getY();
        double pz = itemEntity.getZ();
        int itemLayerY = (int) Math.floor(py);

        // The search box is 4 blocks wide in X and Z and 6 blocks tall, centred on the off item.
        AABB area = new AABB(px - 2, py - 3, pz - 2, px + 2, py + 3, pz + 2);
        List<FloatingTransparencyEntity> floatings = level.getEntitiesOfClass(
            FloatingTransparencyEntity.class, area);

        for (FloatingTransparencyEntity fte : floatings) {
            // Only a floating entity whose layer equals the item's floored Y matches. The first
            // match stops its range state and consumes the item. With no match the item stays and
            // is checked again on the next tick.
            if (itemLayerY == fte.layerY) {
                RangeModeManager.stop(fte.getId());
                itemEntity.discard();
                return;
            }
        }
    }
}
