/*
 * Draws a floating entity as its render stack in the ground item pose, turning about Y on
 * wall-clock time, then hands off to the base renderer. The name tag is always enabled. An empty
 * stack returns at once, so neither the item nor the name is drawn.
 */
package com.sf.friendwinememe.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FloatingTransparencyRenderer extends EntityRenderer<FloatingTransparencyEntity> {
    private final ItemRenderer itemRenderer;

    public FloatingTransparencyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.getItemRenderer();
        this.shadowRadius = 0;
    }

    @Override
    public void render(FloatingTransparencyEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffer, int light) {
        ItemStack renderStack = entity.getRenderStack();
        if (renderStack.isEmpty()) return;

        stack.pushPose();
        // 让物品自转
        float rotation = (System.currentTimeMillis() % 6000) / 6000.0f * 360.0f;
        stack.mulPose(Axis.YP.rotationDegrees(rotation));
        
        // The entity id is passed as the seed, so each entity keeps its own stable item model
        // variant.
        itemRenderer.renderStatic(renderStack, ItemDisplayContext.GROUND, light, OverlayTexture.NO_OVERLAY, stack, buffer, entity.level(), entity.getId());
        // Popping before super keeps the rotation off whatever the base renderer draws, such as
        // the name tag.
        stack.popPose();
        
        super.render(entity, yaw, partialTick, stack, buffer, light);
    }

    @Override
    public boolean shouldShowName(FloatingTransparencyEntity entity) {
        // Returning true makes the base render path draw the name tag for every entity that
        // reaches it.
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(FloatingTransparencyEntity entity) {
        // render never uses this texture; a fixed white texture fills the required method.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    }
}
