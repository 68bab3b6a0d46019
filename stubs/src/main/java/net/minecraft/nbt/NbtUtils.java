// Stand-in for Minecraft's NbtUtils: writes a block state as its block id and reads it back.
package net.minecraft.nbt;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        // Writes Name only; Minecraft also writes the state's Properties.
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        return tag;
    }

    /** An unknown or missing block reads as air. */
    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? null : blocks.get(id);
        return (block == null ? Blocks.AIR : block).defaultBlockState();
    }
}
