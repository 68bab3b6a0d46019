/*
 * Cleans up when the server is stopping: ends all range modes, then in every level restores each
 * BlockDisguiseEntity and discards each FloatingTransparencyEntity that is still present.
 */
package com.sf.friendwinememe.client;

import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "friendwinememe")
public class ServerCleanup {
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();

        // 清除所有范围
        RangeModeManager.stopAll();

        // 清除所有方块和漂浮实体
        for (ServerLevel lvl : server.getAllLevels()) {
            // Matching entities are copied into lists before acting on them, so restoring or
            // discarding does not change the entity collection while it is being walked.
            ArrayList<BlockDisguiseEntity> blocks = new ArrayList<>();
            for (Entity e : lvl.getEntities().getAll()) {
                if (e instanceof BlockDisguiseEntity bde) blocks.add(bde);
            }
            for (BlockDisguiseEntity bde : blocks) bde.restoreSilent();

            ArrayList<FloatingTransparencyEntity> floatings = new ArrayList<>();
            for (Entity e : lvl.getEntities().getAll()) {
                if (e instanceof FloatingTransparencyEntity fte) floatings.add(fte);
            }
            for (FloatingTransparencyEntity fte : floatings) {
                fte.discard();
            }
        }
    }
}
