/*
 * Registers the transparency music sound event through a deferred register bound to the mod event
 * bus in register. Its id matches the default entry in the music registry.
 */
package com.sf.friendwinememe.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class FriendWineMemeModSound {
	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "friendwinememe");

	/**
	 * With a variable-range event, the audible distance follows the volume it is played at rather
	 * than a fixed range.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> TRANSPARENCY_MODE_MUSIC = SOUNDS.register("transparency_mode_music", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("friendwinememe", "transparency_mode_music")));

	public static void register(IEventBus bus) {
		SOUNDS.register(bus);
	}
}
