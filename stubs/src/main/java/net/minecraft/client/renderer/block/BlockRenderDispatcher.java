// Stand-in for Minecraft's BlockRenderDispatcher: records the block model it is asked to draw.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Records only the block's id; light, overlay, model data and render type are ignored, unlike
 * Minecraft.
 */
public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffer, int light, int overlay, ModelData data, RenderType type) {
        buffer.draw("block " + BuiltInRegistries.BLOCK.getKey(state.getBlock()), pose);
    }
}
