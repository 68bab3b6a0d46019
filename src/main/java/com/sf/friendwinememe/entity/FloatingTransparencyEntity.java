/*
 * Floating marker that shows an item and a live countdown as its name, always drawn with an
 * outline, and carries the settings of a transparency effect. The item, start time and duration
 * are synced, so either side can work out the remaining time from its own wall clock. The range,
 * orbit, block and layer settings and the music location are plain fields that only travel through
 * the save tag. getName calls getRemainingMs on every call, so the shown seconds fall as time
 * passes without any tick logic.
 */
package com.sf.friendwinememe.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A duration-based floating entity that anchors a transparency effect.
 * <p>
 * It carries an item to render, shows a countdown as its name, has a glowing
 * outline, and tracks its own wall-clock duration.
 */
public class FloatingTransparencyEntity extends Entity {

    // --- Synced Data ---
    private static final EntityDataAccessor<ItemStack> DATA_STACK =
            SynchedEntityData.defineId(FloatingTransparencyEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Wall-clock milliseconds; the side that asks measures elapsed time against its own
     * System.currentTimeMillis.
     */
    private static final EntityDataAccessor<Long> DATA_START_MS =
            SynchedEntityData.defineId(FloatingTransparencyEntity.class, EntityDataSerializers.LONG);
    /**
     * Defaults to -1, so a new entity counts as infinite until a duration is set.
     */
    private static final EntityDataAccessor<Long> DATA_DURATION_MS =
            SynchedEntityData.defineId(FloatingTransparencyEntity.class, EntityDataSerializers.LONG);

    // --- Effect parameters (not synced, but saved to NBT) ---
    public int rangeRadius;
    public boolean orbit;
    public double orbitSpeed;
    public boolean affectBlocks;
    public boolean blockOrbit;
    public int layerY;
    /**
     * Null unless set or loaded, and written to the save tag only when present.
     */
    public ResourceLocation musicRl;

    public FloatingTransparencyEntity(EntityType<?> type, Level level) {
        super(type, level);
        // These defaults hold only for a fresh entity: readAdditionalSaveData overwrites every
        // one, and keys it does not find read as 0 or false.
        this.rangeRadius = 7;
        this.orbit = true;
        this.orbitSpeed = 25.0;
        this.affectBlocks = false;
        this.blockOrbit = false;
        this.layerY = 0;

        // With no physics and no gravity it floats where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.setSilent(true);
        // Force the glowing outline
        this.setGlowingTag(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STACK, ItemStack.EMPTY);
        builder.define(DATA_START_MS, 0L);
        builder.define(DATA_DURATION_MS, -1L);
    }

    // =========================================================
    // Renderable Item
    // =========================================================

    public void setRenderStack(ItemStack stack) {
        this.entityData.set(DATA_STACK, stack);
    }

    public ItemStack getRenderStack() {
        return this.entityData.get(DATA_STACK);
    }

    // =========================================================
    // Duration / Expiration Logic
    // =========================================================

    public void setStartMs(long startMs) {
        this.entityData.set(DATA_START_MS, startMs);
    }

    public long getStartMs() {
        return this.entityData.get(DATA_START_MS);
    }

    /**
     * @param durationMs Total lifespan of the entity. Negative for infinite.
     */
    public void setDurationMs(long durationMs) {
        this.entityData.set(DATA_DURATION_MS, durationMs);
    }

    public long getDurationMs() {
        return this.entityData.get(DATA_DURATION_MS);
    }

    public long getRemainingMs() {
        long total = getDurationMs();
        // Any negative duration counts as infinite and yields -1, which getName turns into the
        // infinite label.
        if (total < 0) return -1; // infinite
        // Duration 10000, start 2000 and clock 5500 give 10000 - 3500 = 6500; past expiry the
        // result clamps to 0 instead of going negative.
        long elapsed = System.currentTimeMillis() - getStartMs();
        return Math.max(0, total - elapsed);
    }

    public boolean isExpired() {
        long duration = getDurationMs();
        // Expired once elapsed time reaches the duration, so a duration of 0 is expired from the
        // start.
        if (duration < 0) return false;
        return System.currentTimeMillis() - getStartMs() >= duration;
    }

    // =========================================================
    // Interactions & Overrides
    // =========================================================

    @Override
    public boolean isPickable() {
        // Ray traces can pick it, yet with canBeCollidedWith false nothing stands on or bumps into
        // it.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean shouldShowName() {
        return true;
    }

    @Override
    public boolean isCurrentlyGlowing() {
        // Always draw an outline
        return true;
    }

    @Override
    public Component getName() {
        long remaining = getRemainingMs();
        if (remaining < 0) {
            return Component.translatable("item.friendwinememe.transparency_mode.infinite");
        } else {
            // Seconds remaining
            long secs = remaining / 1000;
            return Component.translatable("item.friendwinememe.transparency_mode.seconds", secs);
        }
    }

    // =========================================================
    // Save / Load Data
    // =========================================================

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // An empty or missing Stack tag parses to an empty stack.
        setRenderStack(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Stack")));
        setStartMs(tag.getLong("StartMs"));
        setDurationMs(tag.getLong("DurationMs"));

        this.rangeRadius = tag.getInt("RangeRadius");
        this.orbit = tag.getBoolean("Orbit");
        this.orbitSpeed = tag.getDouble("OrbitSpeed");
        this.affectBlocks = tag.getBoolean("AffectBlocks");
        this.blockOrbit = tag.getBoolean("BlockOrbit");
        this.layerY = tag.getInt("LayerY");
        // Without the key, musicRl keeps its current value instead of being reset to null.
        if (tag.contains("MusicRl")) {
            this.musicRl = ResourceLocation.tryParse(tag.getString("MusicRl"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Stack", getRenderStack().saveOptional(this.registryAccess()));
        tag.putLong("StartMs", getStartMs());
        tag.putLong("DurationMs", getDurationMs());

        tag.putInt("RangeRadius", rangeRadius);
        tag.putBoolean("Orbit", orbit);
        tag.putDouble("OrbitSpeed", orbitSpeed);
        tag.putBoolean("AffectBlocks", affectBlocks);
        tag.putBoolean("BlockOrbit", blockOrbit);
        tag.putInt("LayerY", layerY);
        if (musicRl != null) tag.putString("MusicRl", musicRl.toString());
    }
}
