// Stand-in for Minecraft's BlockState: one state per block here, as the mod reads no properties.
package net.minecraft.world.level.block.state;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockState {
    private final Block block;
    private final float destroySpeed;
    private final RenderShape renderShape;
    private final Supplier<BlockEntityType<?>> blockEntityType;

    public BlockState(Block block, float destroySpeed, RenderShape renderShape, Supplier<BlockEntityType<?>> blockEntityType) {
        this.block = block;
        this.destroySpeed = destroySpeed;
        this.renderShape = renderShape;
        this.blockEntityType = blockEntityType;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts as air in this stub, unlike Minecraft, where cave air and void
        // air are air too.
        return block == Blocks.AIR;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return destroySpeed;
    }

    public RenderShape getRenderShape() {
        return renderShape;
    }

    /** The type of block entity this block holds, or null. */
    public BlockEntityType<?> getBlockEntityType() {
        return blockEntityType == null ? null : blockEntityType.get();
    }
}
