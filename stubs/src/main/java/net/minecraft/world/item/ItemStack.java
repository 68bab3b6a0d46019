// Stand-in for Minecraft's ItemStack: an item, a count and data components, saved to and parsed from NBT.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    /** The item, or null for an empty stack. */
    public Item getItem() {
        return isEmpty() ? null : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // Only components set on this stack are seen; the item's default components are not,
        // unlike the game.
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    public Component getHoverName() {
        // Any custom name component is ignored here, unlike the game.
        return item.getName(this);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    /** Throws for an empty stack, as the game does; saveOptional writes an empty one as an empty tag. */
    public Tag save(HolderLookup.Provider registries, Tag out) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) out;
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", count);
        // Only custom data is written under components here; the game writes every component that
        // differs from the item's defaults.
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag comps = new CompoundTag();
            comps.put(DataComponents.CUSTOM_DATA.id(), data.copyTag());
            tag.put("components", comps);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    /** An empty tag or an unknown item parses as EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) return EMPTY;
        // A missing count reads as 0 here, giving an empty stack, where the game defaults it to 1.
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag comps = tag.getCompound("components");
        if (comps.contains(DataComponents.CUSTOM_DATA.id())) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(comps.getCompound(DataComponents.CUSTOM_DATA.id())));
        }
        return stack;
    }
}
