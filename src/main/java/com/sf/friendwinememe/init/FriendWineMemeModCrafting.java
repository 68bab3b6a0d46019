/*
 * Sets the duration on a crafted transparency item from the items that went into it. On each
 * crafting event whose result is a TransparencyModeItem, it walks the crafting grid and adds up
 * the stored seconds of every matching input. It then writes the total, or -1 for unlimited, back
 * into the result's custom data.
 */
package com.sf.friendwinememe.init;

import com.sf.friendwinememe.item.TransparencyModeItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** 合成时按用药存在的计时总和计算，药之间存在即叠加；包含无限则合成品也无限 */
@EventBusSubscriber(modid = "friendwinememe")
public class FriendWineMemeModCrafting {
    /**
     * Seconds assumed for any stack that has no stored duration.
     */
    public static final int DEFAULT_SECONDS = 5;

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack result = event.getCrafting();
        if (!(result.getItem() instanceof TransparencyModeItem))
            return;

        CustomData customData = result.get(DataComponents.CUSTOM_DATA);
        // Edits a copy of the tag, and the result only changes when the component is set back at
        // the end.
        CompoundTag tag = customData != null ? customData.copyTag() : new CompoundTag();
        int existing = tag.contains("FriendWineMemeDurationSeconds") ? tag.getInt("FriendWineMemeDurationSeconds") : 0;
        // A positive value already stored on the result is the starting total; zero or a missing
        // value starts from DEFAULT_SECONDS instead.
        int totalSeconds = existing > 0 ? existing : DEFAULT_SECONDS;
        // A negative stored value means unlimited.
        boolean hasInfinite = existing < 0;

        Container inventory = event.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack in = inventory.getItem(i);
            if (in.isEmpty() || !(in.getItem() instanceof TransparencyModeItem))
                continue;
            // Inputs without custom data, or without the key, count as DEFAULT_SECONDS.
            int sec = DEFAULT_SECONDS;
            CustomData inData = in.get(DataComponents.CUSTOM_DATA);
            if (inData != null) {
                CompoundTag inTag = inData.copyTag();
                if (inTag.contains("FriendWineMemeDurationSeconds"))
                    sec = inTag.getInt("FriendWineMemeDurationSeconds");
            }
            // One unlimited input makes the whole result unlimited, whatever the others add; a
            // stored 0 adds nothing and is not treated as unlimited.
            if (sec < 0)
                hasInfinite = true;
            else
                totalSeconds += sec;
        }
        // -1 is the only value written for unlimited, whatever negative value was read.
        tag.putInt("FriendWineMemeDurationSeconds", hasInfinite ? -1 : totalSeconds);
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
