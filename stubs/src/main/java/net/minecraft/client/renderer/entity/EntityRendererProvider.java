// Stand-in for Minecraft's EntityRendererProvider: makes an entity renderer from the client's context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ItemRenderer itemRenderer = new ItemRenderer();

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
