// Stand-in for Minecraft's Items: the game's items the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item SUGAR = BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("sugar"), new Item(new Item.Properties()));
}
