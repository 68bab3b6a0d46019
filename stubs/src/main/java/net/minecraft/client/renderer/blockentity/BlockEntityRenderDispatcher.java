// Stand-in for Minecraft's BlockEntityRenderDispatcher: the chest's renderer, which records the chest it draws.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    /**
     * Only the chest has a renderer here, whereas the game registers many more.
     */
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of(BlockEntityType.CHEST,
            (BlockEntityRenderer<BlockEntity>) (be, partialTick, pose, buffer, light, overlay) ->
                    buffer.draw("blockentity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + " " + be.saveWithoutMetadata(null), pose));

    /** The renderer for the block entity's type, or null. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }
}
