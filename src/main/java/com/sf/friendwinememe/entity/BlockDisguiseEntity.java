/*
 * Stands in for a block that was taken out of the world: the entity stays frozen at one position
 * holding the block state to put back, and the server puts that block back once a wall-clock
 * duration has passed. The block state, original block ID and original block-entity NBT are synced
 * to clients. The NBT that is reloaded into the restored block entity, the duration and the start
 * times exist only on the server and in the save tag. Callers fill these in through the setters;
 * tick then calls restore, which places the block, reloads its data, tells every player and
 * discards the entity.
 */
package com.sf.friendwinememe.entity;

import com.sf.friendwinememe.init.FriendWineMemeModNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class BlockDisguiseEntity extends Entity {

    /**
     * Synced so clients can render the disguised block; it defaults to air, and an air state makes
     * restore and restoreSilent discard the entity without placing anything.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
            SynchedEntityData.defineId(BlockDisguiseEntity.class, EntityDataSerializers.BLOCK_STATE);

    /** Stored original block registry ID string (e.g., "minecraft:stone") */
    private static final EntityDataAccessor<String> DATA_BLOCK_ID =
            SynchedEntityData.defineId(BlockDisguiseEntity.class, EntityDataSerializers.STRING);

    /** Stored original block entity NBT */
    private static final EntityDataAccessor<CompoundTag> DATA_BE_NBT =
            SynchedEntityData.defineId(BlockDisguiseEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Only this tag, not the synced DATA_BE_NBT, is loaded into the block entity on restore; it
     * lives on the server and is saved as BlockNbt.
     */
    private CompoundTag blockNbt = new CompoundTag();
    /**
     * At zero or below, tick never restores the block, so the default -1 leaves the disguise in
     * place until restore is called directly.
     */
    private long durationMs = -1L;
    /**
     * Wall-clock milliseconds, so time spent while the entity is saved or unloaded still counts:
     * an entity whose duration ran out meanwhile restores on its first server tick after loading.
     */
    private long effectStartMs = 0L;
    /**
     * Kept and saved with the other times; nothing in this class acts on it.
     */
    private long musicStartMs = 0L;

    public BlockDisguiseEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Gravity is off and the empty move override blocks motion, so the entity stays on the
        // block position that restore writes to.
        this.noPhysics = false;
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.setSilent(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK, Blocks.AIR.defaultBlockState());
        builder.define(DATA_BLOCK_ID, "");
        builder.define(DATA_BE_NBT, new CompoundTag());
    }

    @Override
    public void tick() {
        super.tick();
        // Expiry is checked only on the server; with durationMs 5000 and effectStartMs 1000,
        // restore runs on the first tick where the clock reads 6000 or more.
        if (!level().isClientSide && durationMs > 0) {
            if (System.currentTimeMillis() - effectStartMs >= durationMs) {
                restore();
            }
        }
    }

    /**
     * Empty for every mover type, so velocity or pushes never shift blockPosition() away from the
     * spot the block came from.
     */
    @Override
    public void move(MoverType type, Vec3 pos) {
        // Freeze
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    /**
     * Other entities collide with it like a solid block, while isPickable false keeps it out of
     * ray-trace picking.
     */
    @Override
    public boolean canBeCollidedWith() { return true; }

    @Override
    public boolean fireImmune() { return true; }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK, state);
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK);
    }

    public void setOriginalBlockId(ResourceLocation id) {
        this.entityData.set(DATA_BLOCK_ID, id == null ? "" : id.toString());
    }

    /**
     * The empty string stands for no ID, and a string tryParse cannot read also yields null.
     */
    public ResourceLocation getOriginalBlockId() {
        String s = this.entityData.get(DATA_BLOCK_ID);
        return s.isEmpty() ? null : ResourceLocation.tryParse(s);
    }

    public void setOriginalBlockEntityNbt(CompoundTag nbt) {
        this.entityData.set(DATA_BE_NBT, nbt == null ? new CompoundTag() : nbt);
    }

    public CompoundTag getOriginalBlockEntityNbt() {
        return this.entityData.get(DATA_BE_NBT);
    }

    public void setBlockNbt(CompoundTag tag) { this.blockNbt = tag; }
    public CompoundTag getBlockNbt() { return this.blockNbt; }
    public void setDurationMs(long ms) { this.durationMs = ms; }
    public void setEffectStartMs(long ms) { this.effectStartMs = ms; }
    public void setMusicStartMs(long ms) { this.musicStartMs = ms; }

    /**
     * The block is placed first so its block entity exists before the saved NBT is loaded into it,
     * and the entity is discarded last.
     */
    public void restore() {
        if (level().isClientSide) return;
        BlockState state = this.getBlockState();
        if (state.isAir()) { discard(); return; }
        // A copy is loaded, so the entity's own tag is not handed to the block entity.
        CompoundTag savedNbt = this.blockNbt != null ? this.blockNbt.copy() : new CompoundTag();
        // UPDATE_ALL updates neighbours and sends the change to clients.
        level().setBlock(blockPosition(), state, Block.UPDATE_ALL);
        if (!savedNbt.isEmpty()) {
            BlockEntity be = level().getBlockEntity(blockPosition());
            if (be != null) {
                be.loadWithComponents(savedNbt, level().registryAccess());
                be.setChanged();
                // The block entity data changed after setBlock had already sent the block, so the
                // position is marked again to send the new data to clients.
                if (level() instanceof ServerLevel sl) {
                    sl.getChunkSource().blockChanged(blockPosition());
                }
            }
        }
        // Clients get this entity's ID to end the effect tied to it; restoreSilent differs only by
        // skipping this packet.
        PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(this.getId()));
        discard();
    }

    /** Restore the block without sending the stop-effect packet. */
    public void restoreSilent() {
        if (level().isClientSide) return;
        BlockState state = this.getBlockState();
        if (state.isAir()) { discard(); return; }
        CompoundTag savedNbt = this.blockNbt != null ? this.blockNbt.copy() : new CompoundTag();
        level().setBlock(blockPosition(), state, Block.UPDATE_ALL);
        if (!savedNbt.isEmpty()) {
            BlockEntity be = level().getBlockEntity(blockPosition());
            if (be != null) {
                be.loadWithComponents(savedNbt, level().registryAccess());
                be.setChanged();
                if (level() instanceof ServerLevel sl) {
                    sl.getChunkSource().blockChanged(blockPosition());
                }
            }
        }
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without a BlockState key the synced state stays air, so a later restore just discards
        // the entity.
        if (tag.contains("BlockState")) {
            var nbt = tag.getCompound("BlockState");
            setBlockState(NbtUtils.readBlockState(level().holderLookup(Registries.BLOCK), nbt));
        }
        this.blockNbt = tag.getCompound("BlockNbt");
        // Missing keys read as 0, so an entity loaded without DurationMs never restores on its
        // own.
        this.durationMs = tag.getLong("DurationMs");
        this.effectStartMs = tag.getLong("EffectStartMs");
        this.musicStartMs = tag.getLong("MusicStartMs");
        if (tag.contains("OriginalBlockId")) {
            // A stored ID that fails to parse becomes null and is kept as the empty string.
            setOriginalBlockId(ResourceLocation.tryParse(tag.getString("OriginalBlockId")));
        }
        setOriginalBlockEntityNbt(tag.getCompound("OriginalBlockEntityNbt"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(getBlockState()));
        tag.put("BlockNbt", this.blockNbt);
        tag.putLong("DurationMs", this.durationMs);
        tag.putLong("EffectStartMs", this.effectStartMs);
        tag.putLong("MusicStartMs", this.musicStartMs);
        var blockId = getOriginalBlockId();
        if (blockId != null) tag.putString("OriginalBlockId", blockId.toString());
        tag.put("OriginalBlockEntityNbt", getOriginalBlockEntityNbt());
    }
}
