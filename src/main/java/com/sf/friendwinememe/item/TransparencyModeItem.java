/*
 * On a sneaking right-click on the server, applies a timed or unlimited transparency effect to an
 * entity hit within 3 blocks, or else turns the targeted block into a BlockDisguiseEntity. The
 * duration comes from the stack's custom data, which also decides the display name. Entity effects
 * are written to the target's persistent data, and block effects are carried by the disguise
 * entity. Packets then tell clients to start the effect and, when the config allows, music, with
 * both using one millisecond timestamp. Outside creative mode a successful use consumes one item.
 */
package com.sf.friendwinememe.item;

import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import com.sf.friendwinememe.procedures.BlockTransformHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 酪酿造厂透明模式物品。
 *
 * 功能：
 * - 潜行时对着方块或实体右键：令其进入酪酿造厂效果（方块会被转换为伪装实体）
 * - 非创造模式下物品被消耗
 *
 * 持续时间通过 {@link DataComponents#CUSTOM_DATA} 中 {@value #NBT_DURATION_SEC} 字段，缺省为无限。
 */
public class TransparencyModeItem extends Item {

    public static final String NBT_DURATION_SEC = "FriendWineMemeDurationSeconds";

    public TransparencyModeItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns -1 both when the stack has no custom data and when the key is absent, and use() maps
     * that sentinel to an unlimited duration.
     */
    private static int getDurationSeconds(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return -1;
        CompoundTag tag = data.copyTag();
        if (!tag.contains(NBT_DURATION_SEC)) return -1;
        return tag.getInt(NBT_DURATION_SEC);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Any stored value, including zero or a negative number, is shown through the seconds key;
        // only missing data or a missing key falls back to the infinite name.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            if (tag.contains(NBT_DURATION_SEC)) {
                int sec = tag.getInt(NBT_DURATION_SEC);
                return Component.translatable(
                        "item.friendwinememe.transparency_mode.seconds", sec);
            }
        }
        return Component.translatable(
                "item.friendwinememe.transparency_mode.infinite");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // 只在潜行+右键时触发效果
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);

        // The client side stops here with success, and all targeting, state changes and packets
        // happen on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        int durationSeconds = getDurationSeconds(stack);
        // Only positive seconds are converted: 15 gives 15000 ms, while 0 and -1 both give -1, the
        // value stored for an unlimited effect.
        long durationMs = durationSeconds > 0 ? durationSeconds * 1000L : -1L;
        long now = System.currentTimeMillis();
        ResourceLocation musicRl = FriendWineMemeModMainMusicRegistry
                .get(Config.getMusicName());

        // 首先检测实体命中
        double reach = 3.0;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.x * reach, look.y * reach, look.z * reach);

        // Looks for entities crossing the eye-to-end segment inside the player's box, stretched 3
        // blocks along the look vector and widened by 1, excluding the user, dead entities and
        // disguise entities.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level, player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0),
                e -> e != player && e.isAlive() && !(e instanceof BlockDisguiseEntity)
        );

        if (entityHit != null) {
            Entity target = entityHit.getEntity();

            // TransparencyModeOffItem checks for and removes these same two keys, and the presence
            // of the start key is what it treats as an active effect.
            target.getPersistentData().putLong("FriendWineMemeDuration", durationMs);
            target.getPersistentData().putLong("FriendWineMemeStart", now);

            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                    new FriendWineMemeModNetwork.TransparencyEffectPacket(target.getId(), durationSeconds, 0L));
            // 仅在配置允许时发送音乐包
            if (Config.isPlayMusic()) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                        new FriendWineMemeModNetwork.PlayMusicPacket(
                                target.blockPosition(), target.getId(), now, musicRl));
            }

            if (!player.isCreative()) stack.shrink(1);
            return InteractionResultHolder.success(stack);
        }

        // 命中方块：跳过空气和不可破坏方块，转换为伪装实体
        HitResult hit = player.pick(reach, 0.0f, false);
        if (!(hit instanceof BlockHitResult blockHit)) {
            return InteractionResultHolder.pass(stack);
        }
        BlockPos hitPos = blockHit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        if (hitState.isAir()) return InteractionResultHolder.pass(stack);
        // A negative destroy speed marks an unbreakable block, which is left untouched.
        if (hitState.getDestroySpeed(level, hitPos) < 0.0f) return InteractionResultHolder.pass(stack);
        if (!(level instanceof ServerLevel sl)) return InteractionResultHolder.pass(stack);

        BlockTransformHelper.TransformResult result =
                BlockTransformHelper.tryTransform(sl, hitPos, durationMs);
        // A failed transform returns fail without consuming the item.
        if (!result.isSuccess()) {
            return InteractionResultHolder.fail(stack);
        }

        BlockDisguiseEntity disguise = result.entity;
        disguise.setEffectStartMs(now);
        // The music start time is set under the same config check that decides whether the music
        // packet below is sent.
        if (Config.isPlayMusic()) disguise.setMusicStartMs(now);

        // Unlike the entity case, these packets go to every player rather than only to trackers.
        PacketDistributor.sendToAllPlayers(
                new FriendWineMemeModNetwork.TransparencyEffectPacket(disguise.getId(), durationSeconds, 0L));
        if (Config.isPlayMusic()) {
            PacketDistributor.sendToAllPlayers(
                    new FriendWineMemeModNetwork.PlayMusicPacket(
                            hitPos, disguise.getId(), now, musicRl));
        }

        if (!player.isCreative()) stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }
}
