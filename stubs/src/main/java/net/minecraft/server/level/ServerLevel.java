// Stand-in for Minecraft's ServerLevel: the server's level, also read by the in-process client.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Iterable<Entity> getAllEntities() {
        return live();
    }

    public LevelEntityGetter<Entity> getEntities() {
        return this::live;
    }

    public ServerChunkCache getChunkSource() {
        return new ServerChunkCache();
    }

    /** Stand-in for Minecraft's ServerChunkCache: the client reads the server's level here, so a changed block needs no resend. */
    public static class ServerChunkCache {
        public void blockChanged(BlockPos pos) {
        }
    }
}
