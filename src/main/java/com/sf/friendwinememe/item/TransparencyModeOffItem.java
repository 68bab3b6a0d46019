/*
 * On a sneaking right-click on the server, ends a transparency effect, checking in a fixed order:
 * the user's own persistent-data effect, the user's range-mode effect, an entity hit within 3
 * blocks, then a disguise entity at the targeted block. The first check that finds an effect stops
 * it, consumes one item outside creative mode and returns success. If nothing is found, the item
 * is kept and pass is returned. It clears the same persistent-data keys that TransparencyModeItem
 * writes and calls restore on BlockDisguiseEntity instances.
 */
package com.sf.friendwinememe.item;

import com.sf.friendwinememe.client.RangeModeManager;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 取消酪酿造厂透明模式物品。
 *
 * 功能（潜行+右键）：
 * - 自身处于效果状态时 → 停止自身效果，物品被消耗
 * - 对着正在酪酿造厂状态的方块或实体右键 → 停止效果（恢复原状），物品被消耗
 * - 对着普通方块/实体右键 → 不触发效果（物品保留）
 */
public class TransparencyModeOffItem extends Item {

    public TransparencyModeOffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // 只在潜行+右键时触发效果
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);

        if (level.isClientSide) return InteractionResultHolder.success(stack);

        // 检查自己是否在效果状态
        CompoundTag selfData = player.getPersistentData();
        // The self check comes first, so an affected user clears their own effect even while
        // aiming at another affected target.
        if (selfData.contains("FriendWineMemeStart")) {
            selfData.remove("FriendWineMemeDuration");
            selfData.remove("FriendWineMemeStart");
            PacketDistributor.sendToAllPlayers(
                    new FriendWineMemeModNetwork.StopEffectPacket(player.getId()));
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResultHolder.success(stack);
        }

        // 自身处于范围模式效果中
        if (RangeModeManager.isEntityAffected(player.getId())) {
            RangeModeManager.stopEntityEffect(player.getId());
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResultHolder.success(stack);
        }

        // 首先检测实体命中
        double reach = 3.0;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.x * reach, look.y * reach, look.z * reach);

        // Unlike the applying item, disguise entities are not filtered out here, so aiming at one
        // takes the entity branch and stopTarget handles it.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level, player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0),
                e -> e != player && e.isAlive()
        );

        // Once any entity is hit, the block lookup below is never reached, even if that entity has
        // no effect and pass is returned.
        if (entityHit != null) {
            Entity target = entityHit.getEntity();

            // 漂浮范围模式实体：使用 RangeModeManager.stop()
            if (target instanceof FloatingTransparencyEntity fte) {
                RangeModeManager.stop(fte.getId());
                if (!player.isCreative()) stack.shrink(1);
                return InteractionResultHolder.success(stack);
            }

            // 伪装实体或有 FriendWineMemeStart 的实体才处理
            if (stopTarget(target)) {
                // By the time stopTarget returns true it has already cleared state and sent its
                // packet; the id is then also passed to RangeModeManager.stopEntityEffect.
                RangeModeManager.stopEntityEffect(target.getId());

                if (!player.isCreative()) stack.shrink(1);
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.pass(stack);
        }

        // 命中方块：查找并恢复对应的 BlockDisguiseEntity
        HitResult hit = player.pick(reach, 0.0f, false);
        if (!(hit instanceof BlockHitResult blockHit)) {
            return InteractionResultHolder.pass(stack);
        }
        BlockPos pos = blockHit.getBlockPos();

        if (level instanceof ServerLevel sl) {
            // AABB(pos) is the block's unit cube and inflate(0) leaves it unchanged, so only
            // disguise entities whose boxes intersect that cube are found, and only the first one
            // in the list is restored.
            List<BlockDisguiseEntity> entities =
                    sl.getEntitiesOfClass(BlockDisguiseEntity.class,
                            new AABB(pos).inflate(0));
            if (!entities.isEmpty()) {
                BlockDisguiseEntity bde = entities.get(0);
                bde.restore();
                PacketDistributor.sendToAllPlayers(
                        new FriendWineMemeModNetwork.StopEffectPacket(bde.getId()));
                RangeModeManager.stopEntityEffect(bde.getId());
                if (!player.isCreative()) stack.shrink(1);
                return InteractionResultHolder.success(stack);
            }
        }

        return InteractionResultHolder.pass(stack);
    }

    /**
     * Returns true only after stopping an effect. A disguise entity is always restored and
     * announced. Any other entity is handled only when it carries the start key, even if its
     * duration key is already gone.
     */
    private static boolean stopTarget(Entity target) {
        if (target instanceof BlockDisguiseEntity bde) {
            bde.restore();
            PacketDistributor.sendToAllPlayers(
                    new FriendWineMemeModNetwork.StopEffectPacket(bde.getId()));
            return true;
        }
        CompoundTag data = target.getPersistentData();
        if (!data.contains("FriendWineMemeStart")) return false;
        data.remove("FriendWineMemeDuration");
        data.remove("FriendWineMemeStart");
        PacketDistributor.sendToAllPlayers(
                new FriendWineMemeModNetwork.StopEffectPacket(target.getId()));
        return true;
    }
}
