/*
 * Registers the two transparency items, each stacking to 64, through a deferred register that is
 * bound to the mod event bus in register.
 */
package com.sf.friendwinememe.init;

import com.sf.friendwinememe.item.TransparencyModeItem;
import com.sf.friendwinememe.item.TransparencyModeOffItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class FriendWineMemeModItem {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "friendwinememe");
	public static final DeferredHolder<Item, Item> TRANSPARENCY_MODE = ITEMS.register("transparency_mode", () -> new TransparencyModeItem(new Item.Properties().stacksTo(64)));
	public static final DeferredHolder<Item, Item> TRANSPARENCY_MODE_OFF = ITEMS.register("transparency_mode_off", () -> new TransparencyModeOffItem(new Item.Properties().stacksTo(64)));

	/**
	 * The holders can only be read after this runs with the mod event bus.
	 */
	public static void register(IEventBus bus) {
		ITEMS.register(bus);
	}
}
