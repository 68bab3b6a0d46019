// Stand-in for Minecraft's ChestBlockEntity: 27 slots saved under "Items" by slot number.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag slots = new CompoundTag();
        for (int i = 0; i < items.length; i++) {
            // Slots go in a compound keyed by slot number here; the game writes a list under Items
            // with a Slot byte in each entry.
            if (!items[i].isEmpty()) slots.put(String.valueOf(i), items[i].save(registries, new CompoundTag()));
        }
        tag.put("Items", slots);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        Arrays.fill(items, ItemStack.EMPTY);
        CompoundTag slots = tag.getCompound("Items");
        for (String slot : slots.getAllKeys()) items[Integer.parseInt(slot)] = ItemStack.parseOptional(registries, slots.getCompound(slot));
    }
}
