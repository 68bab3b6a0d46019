/*
 * Draws a disguise entity as a block or block entity, moved half a block so the block's
 * corner-origin model sits centred on the entity and then passed through the orbit transform. When
 * animation progress exists for the entity id, the block cyclically squashes in height, widens in
 * X and Z, and can optionally spin about Y. Rendering first tries the block entity renderer for
 * the cached block entity and returns on success. If that throws, the entity's cache entry is
 * cleared and it falls back to plain model rendering. Every path after pushPose ends in exactly
 * one popPose.
 */
package com.sf.friendwinememe.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.FriendWineMemeMod;
import com.sf.friendwinememe.client.DisguiseShadowCache;
import com.sf.friendwinememe.client.OrbitHelper;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockDisguiseRenderer extends EntityRenderer<BlockDisguiseEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public BlockDisguiseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blockRenderer = Minecraft.getInstance().getBlockRenderer();
        // A zero radius means no ground shadow is drawn under the disguise.
        this.shadowRadius = 0;
    }

    @Override
    public void render(BlockDisguiseEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState state = entity.getBlockState();
        // Returns before pushPose, so no popPose is needed on this path.
        if (state == null || state.isAir()) return;

        poseStack.pushPose();
        // Block models span 0 to 1 from their corner, so this shift centres the block on the
        // entity in X and Z.
        poseStack.translate(-0.5D, 0.0D, -0.5D);
        OrbitHelper.applyBlockOrbit(poseStack, entity.getId(), entity.getX(), entity.getZ());
        float[] animData = FriendWineMemeModNetwork.getAnimProgress(entity.getId());
        if (animData != null) {
            long elapsed = (long)animData[0]; // animData[0] = elapsed ms since effect start
            float sMax = (float) Config.getMaxHeight();
            float sMin = (float) Config.getMinHeight();
            long cycleMs = FriendWineMemeModNetwork.cycleMs();
            // The phase t runs from 0 up to just under 1; for example, elapsed 1500 with cycleMs
            // 1000 gives t = 0.5.
            float t = (float)(elapsed % cycleMs) / cycleMs;

            float rawScaleY = FriendWineMemeModNetwork.scaleY(t, sMax, sMin);

            // 高度压缩时水平方向相应扩展
            float xzScale = 1.0f + (sMax - rawScaleY) * 0.5f;

            // 高度压缩时的垂直偏移
            float yOffset = (sMax - rawScaleY) * 0.15f;

            // Scaling is done around the block's XZ centre, so the widening spreads evenly on both
            // sides. For example, with sMax 1 and rawScaleY 0.6, xzScale is 1.2 and yOffset is
            // 0.06.
            poseStack.translate(0.5f, 0.0f, 0.5f);            // 中心 XZ
            poseStack.translate(0.0f, yOffset, 0.0f);          // 垂直偏移
            poseStack.scale(xzScale, rawScaleY, xzScale);      // 压缩高度、扩展水平
            poseStack.translate(-0.5f, 0.0f, -0.5f);          // 归零中心

            if (Config.isRotate()) {
                // The angle is elapsed seconds times the speed, so 2500 ms at speed 90 gives 225
                // degrees.
                float deg = (float) (elapsed / 1000.0 * Config.getRotateSpeed());
                // Moving to the block centre first makes the spin turn about the block's own
                // middle axis.
                poseStack.translate(0.5f, 0.5f, 0.5f);
                poseStack.mulPose(Axis.YP.rotationDegrees(deg));
                poseStack.translate(-0.5f, -0.5f, -0.5f);
            }
        }

        // 优先走 BlockEntityRenderer
        BlockEntity shadow = DisguiseShadowCache.get(entity);
        if (shadow != null) {
            BlockEntityRenderDispatcher beDispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
            BlockEntityRenderer<BlockEntity> ber = beDispatcher.getRenderer(shadow);
            if (ber != null) {
                try {
                    ber.render(shadow, partialTick, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
                    // The pose is popped before the early return so the stack stays balanced.
                    poseStack.popPose();
                    return;
                } catch (Exception e) {
                    FriendWineMemeMod.LOGGER.error("null (entityId={}): {}", entity.getId(), e.toString());
                    e.printStackTrace();
                    // 清除该实体缓存的方块实体
                    DisguiseShadowCache.clear(entity.getId());
                }
            }
        }

        // 降级：普通方块用 blockRenderer
        if (state.getRenderShape() == RenderShape.MODEL) {
            blockRenderer.renderSingleBlock(state, poseStack, buffer, packedLight,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        }

        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(BlockDisguiseEntity entity) {
        // render never looks up this texture; it returns a fixed white texture only to fill the
        // required method.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    }
}
