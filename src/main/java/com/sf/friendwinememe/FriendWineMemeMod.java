/*
 * Mod entry point: the constructor registers the item, sound, entity and creative-tab registries
 * on the mod event bus. It then registers Config.SPEC as a COMMON config saved as
 * FriendWineMeme.toml and adds FriendWineMemeModNetwork.registerPayloads as a listener, so that
 * payloads are registered when the bus fires that event.
 */
package com.sf.friendwinememe;

import com.mojang.logging.LogUtils;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModItem;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import com.sf.friendwinememe.init.FriendWineMemeModSound;
import com.sf.friendwinememe.init.FriendWineMemeModTabs;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(FriendWineMemeMod.MODID)
public class FriendWineMemeMod {
    public static final String MODID = "friendwinememe";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FriendWineMemeMod(IEventBus modEventBus, ModContainer container) {
        FriendWineMemeModItem.register(modEventBus);
        FriendWineMemeModSound.register(modEventBus);
        FriendWineMemeModEntity.register(modEventBus);
        FriendWineMemeModTabs.register(modEventBus);
        // COMMON configs load on both the client and the server, which lets the dedicated server
        // read these values and send them to clients.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "FriendWineMeme.toml");
        modEventBus.addListener(FriendWineMemeModNetwork::registerPayloads);
    }
}
