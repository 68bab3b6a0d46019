// Stand-in for Minecraft's Blocks: the game's blocks the mod and its jobs touch.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Blocks {
    public static final Block AIR = register("air", 0, RenderShape.INVISIBLE, null);
    public static final Block STONE = register("stone", 1.5f, RenderShape.MODEL, null);
    public static final Block BEDROCK = register("bedrock", -1, RenderShape.MODEL, null);
    public static final Block CHEST = register("chest", 2.5f, RenderShape.ENTITYBLOCK_ANIMATED, () -> BlockEntityType.CHEST);
    public static final Block BARRIER = register("barrier", -1, RenderShape.INVISIBLE, null);
    public static final Block STRUCTURE_VOID = register("structure_void", 0, RenderShape.INVISIBLE, null);
    public static final Block LIGHT = register("light", -1, RenderShape.INVISIBLE, null);

    private static Block register(String name, float destroySpeed, RenderShape shape, Supplier<BlockEntityType<?>> blockEntity) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), new Block(destroySpeed, shape, blockEntity));
    }
}
