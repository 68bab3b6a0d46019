// Stand-in for Minecraft's RenderType: a render layer; the stand-in draws into one list, so it has none.
package net.minecraft.client.renderer;

public class RenderType {
}
