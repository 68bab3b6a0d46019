// Stand-in for Minecraft's ServerPlayer: the server's player, with a permission level; its messages reach the in-process client's chat.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.chat(message);
    }
}
