/*
 * Registers one creative tab under the friendwinememe namespace. The tab lists transparency-mode
 * stacks preset with different durations, followed by the off item. Its icon and display lambdas
 * build fresh stacks through the preset helper each time they run. register must be given the mod
 * event bus so the deferred register can create the tab.
 */
package com.sf.friendwinememe.init;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class FriendWineMemeModTabs {

	public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB,
			"friendwinememe");

	// 负数表示不写入时长（无限）
	private static ItemStack TRANSPARENCY_MODE_preset(int seconds) {
		ItemStack stack = new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE.get());
		// Zero still gets written, and TransparencyModeItem.use then treats it like an unlimited
		// duration, because only positive seconds become milliseconds there.
		if (seconds >= 0) {
			CompoundTag tag = new CompoundTag();
			tag.putInt("FriendWineMemeDurationSeconds", seconds);
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		}
		return stack;
	}

	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
			() -> CreativeModeTab.builder().title(Component.translatable("itemGroup.friendwinememe"))
					.icon(() -> TRANSPARENCY_MODE_preset(5)).displayItems((parameters, tabData) -> {
						// Entries appear in this order: five stacks carrying a seconds value, one
						// with no custom data that is named as infinite, then the off item.
						tabData.accept(TRANSPARENCY_MODE_preset(5));
						tabData.accept(TRANSPARENCY_MODE_preset(15));
						tabData.accept(TRANSPARENCY_MODE_preset(30));
						tabData.accept(TRANSPARENCY_MODE_preset(60));
						tabData.accept(TRANSPARENCY_MODE_preset(114514));
						tabData.accept(TRANSPARENCY_MODE_preset(-1));
						tabData.accept(new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get()));
					}).build());

	public static void register(IEventBus bus) {
		TABS.register(bus);
	}
}
