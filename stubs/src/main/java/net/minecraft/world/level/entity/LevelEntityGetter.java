// Stand-in for Minecraft's LevelEntityGetter: all entities of a level at once.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}
