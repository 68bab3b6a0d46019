// Stand-in for Minecraft's Player: inventory and hand, creative mode, dropping items and picking the block looked at.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private boolean creative;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // Both hands give the selected slot here; the game returns the offhand slot for OFF_HAND.
        return inventory.getSelected();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.items[inventory.selected] = stack;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    /** Drops the stack at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // No throw motion or pickup delay here, and an empty stack still spawns an entity, where
        // the game returns null.
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public HitResult pick(double reach, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level().clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }
}
