// Stand-in for Minecraft's DataComponentType: the id of one kind of item stack data.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
}
