// Stand-in for Minecraft's MultiBufferSource: instead of vertex buffers, a list of what was drawn this frame, each with the pose matrix at that moment.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class MultiBufferSource {
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String what, Matrix4f pose) {
    }

    public void draw(String what, PoseStack pose) {
        drawn.add(new Drawn(what, new Matrix4f(pose.last().pose())));
    }
}
