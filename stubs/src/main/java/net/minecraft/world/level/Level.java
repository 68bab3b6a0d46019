// Stand-in for Minecraft's Level: block states and block entities by position (a stone floor at y=0), entities by id, box queries and block rays.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class Level {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public <T> Registry<T> holderLookup(ResourceKey<Registry<T>> key) {
        return BuiltInRegistries.registry(key);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() == 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Replaces the block; a container that goes with it drops what it holds. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: no neighbour updates or client sync. Setting the same state again
        // still drops a chest's items and makes a fresh block entity, where the game returns false
        // and changes nothing.
        BlockEntity old = blockEntities.remove(pos);
        if (old instanceof Container container) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (!container.getItem(i).isEmpty()) {
                    addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, container.getItem(i)));
                }
            }
        }
        blocks.put(pos, state);
        BlockEntityType<?> type = state.getBlockEntityType();
        if (type != null) {
            BlockEntity be = type.create(pos, state);
            be.setLevel(this);
            blockEntities.put(pos, be);
        }
        return true;
    }

    /** Posts EntityJoinLevelEvent, then adds the entity unless a listener cancelled it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** The entities still in the level, as a live view like the game's: adding an entity while a caller walks it breaks the walk. */
    protected Collection<Entity> live() {
        entities.values().removeIf(Entity::isRemoved);
        return Collections.unmodifiableCollection(entities.values());
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** Walks the segment in small steps and returns the first block that is not air, else a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        // Every non-air block counts as a full cube here, and the walk samples points 0.01 apart
        // instead of stepping cell by cell, so a ray can slip past a corner; the game tests each
        // block's outline shape. A 5-block segment gives 500 steps, so 501 samples.
        int steps = (int) Math.max(1, Math.ceil(Math.sqrt(from.distanceToSqr(to)) / 0.01));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(pos, false);
        }
        return new BlockHitResult(BlockPos.containing(to.x, to.y, to.z), true);
    }
}
