// Stand-in for Minecraft's Entity: id, level, position and rotation, box from its type's size, synched and persistent data, save and load.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private float yRot, xRot;
    public boolean noPhysics;
    private boolean noGravity, invulnerable, silent, glowing, shiftKeyDown, removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void tick() {
    }

    /**
     * Adds delta straight to the position with no collision checks, whatever noPhysics says,
     * unlike Minecraft, which stops movement against blocks unless noPhysics is set.
     */
    public void move(MoverType type, Vec3 delta) {
        setPos(x + delta.x, y + delta.y, z + delta.z);
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel sl ? sl.getServer() : null;
    }

    public HolderLookup.Provider registryAccess() {
        return level.registryAccess();
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public AABB getBoundingBox() {
        float half = type.getWidth() / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along, from its pitch (xRot) and yaw (yRot). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, while Minecraft interpolates
        // between the previous and current rotation.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    /**
     * Always false in this stub, while Minecraft tracks whether the entity stands on a block.
     */
    public boolean onGround() {
        return false;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean shouldShowName() {
        return false;
    }

    public Component getName() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable("entity." + key.getNamespace() + "." + key.getPath());
    }

    /**
     * Only marks the entity removed, while Minecraft also takes it out of the level.
     */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position and rotation go under X, Y, Z, Yaw and Pitch doubles rather than Minecraft's
        // Pos and Rotation lists, and no UUID or motion is written.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("Yaw", yRot);
        tag.putDouble("Pitch", xRot);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Silent", silent);
        tag.putBoolean("Glowing", glowing);
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), (float) tag.getDouble("Yaw"), (float) tag.getDouble("Pitch"));
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        silent = tag.getBoolean("Silent");
        glowing = tag.getBoolean("Glowing");
        persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }
}
