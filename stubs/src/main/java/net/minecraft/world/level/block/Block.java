// Stand-in for Minecraft's Block: destroy speed (negative for unbreakable), render shape and, for chests, a block entity type.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState;

    public Block(float destroySpeed, RenderShape renderShape, Supplier<BlockEntityType<?>> blockEntityType) {
        this.defaultState = new BlockState(this, destroySpeed, renderShape, blockEntityType);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
