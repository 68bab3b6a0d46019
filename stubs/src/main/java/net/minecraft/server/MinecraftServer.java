// Stand-in for Minecraft's MinecraftServer: one overworld, the player list and the command dispatcher; integrated or dedicated.
package net.minecraft.server;

import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final boolean dedicated;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Yields only the overworld, while Minecraft's server also has the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }
}
