// Stand-in for Minecraft's EntityRenderer: draws (records) the name tag when shouldShowName says so.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Records just the name tag when shown; the context is ignored, where Minecraft keeps its
 * dispatcher and font.
 */
public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        if (shouldShowName(entity)) buffer.draw("name " + entity.getName().getString(), pose);
    }

    protected boolean shouldShowName(T entity) {
        return entity.shouldShowName();
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
