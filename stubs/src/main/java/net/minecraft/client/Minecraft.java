// Stand-in for Minecraft's client: level and local player, gui, options, resources, the block renderers; opens an OpenAL device when it starts.
package net.minecraft.client;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

/**
 * Construction opens the default OpenAL device, makes its context current and records the
 * instance; Minecraft's constructor instead takes a GameConfig and leaves OpenAL to its sound
 * engine.
 */
public class Minecraft {
    private static Minecraft instance;
    public Level level;
    public Player player;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    private final ResourceManager resourceManager = new ResourceManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public Minecraft() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0) throw new IllegalStateException("OpenAL found no audio device (set ALSOFT_DRIVERS=null)");
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(ALC.createCapabilities(device));
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }
}
