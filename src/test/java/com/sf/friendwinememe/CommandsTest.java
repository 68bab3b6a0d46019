/*
 * Tests drive the /friendwinememe commands and the two player toggle commands through one booted
 * integrated game, as a player typing in chat would. Each check reads back what the player was
 * shown, the config file on disk, the inventory, world blocks, or client-side animation and music
 * state. All tests share one server, player, level and config file. Any test that changes a
 * setting, the permission level, the inventory or a block therefore puts it back before it ends,
 * so the other tests still see the defaults they expect.
 */
package com.sf.friendwinememe;

import static com.sf.friendwinememe.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.CommandNode;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModItem;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import com.sf.friendwinememe.init.FriendWineMemeModSound;
import com.sf.friendwinememe.init.FriendWineMemeModTabs;
import com.sf.friendwinememe.client.MusicManager;
import com.sf.friendwinememe.procedures.BlockTransformHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @BeforeAll
    static void start() throws Exception {
        // A non-dedicated boot deletes the config file first, so every setting starts at its
        // default; the settings test relies on this when it checks values such as bounceSpeed =
        // 1.0.
        boot(false);
    }

    /**
     * Builds a registry id in the mod's namespace, so each registration check names only the path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("friendwinememe", path);
    }

    @Test
    void registersEverythingAndTheTabListsItsStacks() {
        // Each registered object must sit under the expected id, in its own registry: items, sound
        // events, entity types, or the creative tab.
        assertEquals(id("transparency_mode"), BuiltInRegistries.ITEM.getKey(FriendWineMemeModItem.TRANSPARENCY_MODE.get()));
        assertEquals(id("transparency_mode_off"), BuiltInRegistries.ITEM.getKey(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get()));
        assertEquals(id("transparency_mode_music"), BuiltInRegistries.SOUND_EVENT.getKey(FriendWineMemeModSound.TRANSPARENCY_MODE_MUSIC.get()));
        assertEquals(id("block_disguise"), BuiltInRegistries.ENTITY_TYPE.getKey(FriendWineMemeModEntity.BLOCK_DISGUISE.get()));
        assertEquals(id("floating_transparency"), BuiltInRegistries.ENTITY_TYPE.getKey(FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get()));
        assertEquals(id("main"), BuiltInRegistries.CREATIVE_MODE_TAB.getKey(FriendWineMemeModTabs.MAIN.get()));
        assertEquals("FriendWineMeme", FriendWineMemeModTabs.MAIN.get().getDisplayName().getString());
        // The tab lists the timed variants in increasing order, then the unlimited one, then the
        // off item; the comparison is on hover names and on their order.
        assertEquals(List.of("Transparency Mode (5 s)", "Transparency Mode (15 s)", "Transparency Mode (30 s)", "Transparency Mode (60 s)",
                "Transparency Mode (114514 s)", "Transparency Mode (unlimited)", "Transparency Mode Off"),
                FriendWineMemeModTabs.MAIN.get().getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList());
    }

    @Test
    void onlyHelpIsOpenToPlayersBelowLevelTwo() {
        // Permission 0 makes every subcommand except help unavailable. The finally block puts
        // level 4 back even if an assertion fails, because the other tests run commands as this
        // same player.
        player.permissionLevel = 0;
        try {
            List<String> help = type("/friendwinememe help");
            // Help answers with 26 chat lines, and the header is the first of them.
            assertEquals(26, help.size());
            assertEquals("chat: FriendWineMeme commands:", help.get(0));
            CommandNode<CommandSourceStack> root = dispatcher().getRoot().getChild("friendwinememe");
            // Walks every child of the command root, so a newly added subcommand is checked
            // without editing this test. A node whose requirement fails is not visible to
            // Brigadier, so it answers as an unknown command; the subcommand name is the failure
            // message.
            for (CommandNode<CommandSourceStack> sub : root.getChildren()) {
                if (!sub.getName().equals("help")) assertEquals(List.of("chat: Unknown or incomplete command"), type("/friendwinememe " + sub.getName()), sub.getName());
            }
        } finally {
            player.permissionLevel = 4;
        }
    }

    /**
     * Reaches the server's Brigadier dispatcher, which the permission and suggestion checks query
     * directly.
     */
    private static CommandDispatcher<CommandSourceStack> dispatcher() {
        return Main.server.getCommands().getDispatcher();
    }

    @Test
    void settingsAreReportedSetSavedAndRangeChecked() throws Exception {
        // Each row holds the command word, the key in the config file, the default, a valid new
        // value and an invalid one. For example, bounce starts at 1.0, is set to 2.5 and rejects
        // 11, while boolean settings reject words such as yes or on.
        String[][] settings = {
                {"bounce", "bounceSpeed", "1.0", "2.5", "11"}, {"maxHeight", "maxHeight", "1.3", "2.0", "4"},
                {"minHeight", "minHeight", "0.5", "0.25", "1.5"}, {"music", "playMusic", "true", "false", "yes"},
                {"distance", "musicDistance", "25", "40", "101"}, {"rotate", "rotate", "true", "false", "1"},
                {"rotateSpeed", "rotateSpeed", "360.0", "90.0", "3601"}, {"lyrics", "showLyrics", "true", "false", "no"},
                {"musicLoop", "musicLoop", "true", "false", "on"}, {"rangeRadius", "rangeRadius", "7", "12", "33"},
                {"orbit", "orbit", "true", "false", "off"}, {"orbitSpeed", "orbitSpeed", "25.0", "50.0", "-1"},
                {"affectBlocks", "affectBlocks", "false", "true", "0"}, {"blockOrbit", "blockOrbit", "false", "true", "x"},
                {"viewShake", "viewShake", "true", "false", "y"}, {"viewShakeMax", "viewShakeMax", "5.0", "10.0", "90.5"}};
        for (String[] s : settings) {
            String command = "/friendwinememe " + s[0];
            // The default must already be written to the file that the boot created.
            assertTrue(config().contains(s[1] + " = " + s[2]), s[1]);
            assertEquals(List.of("chat: " + s[1] + " is " + s[2]), type(command));
            // An invalid value must make the command return 0; the next step then proves the value
            // really changes only with a valid argument.
            assertEquals(0, Main.type(command + " " + s[4]), s[1]);
            // A valid value is echoed in chat and then written to the file.
            assertEquals(List.of("chat: " + s[1] + " set to " + s[3]), type(command + " " + s[3]));
            assertTrue(config().contains(s[1] + " = " + s[3]), s[1]);
            // Setting the default back keeps later rows and other tests on defaults.
            type(command + " " + s[2]);
        }
    }

    @Test
    void musicCanBeListedSelectedSuggestedAndReloaded() throws Exception {
        // Both known tracks are listed; the default track comes first.
        assertEquals(List.of("chat: Music: transparency_mode_music, ba_qian_li_lu_ming_yue_zhao"), type("/friendwinememe musicList"));
        assertEquals(List.of("chat: Music set to ba_qian_li_lu_ming_yue_zhao"), type("/friendwinememe musicSelect ba_qian_li_lu_ming_yue_zhao"));
        assertTrue(config().contains("musicName = \"ba_qian_li_lu_ming_yue_zhao\""));
        // An unknown name is refused, and the next check shows the saved selection is unchanged.
        assertEquals(List.of("chat: Unknown music: nope"), type("/friendwinememe musicSelect nope"));
        assertTrue(config().contains("musicName = \"ba_qian_li_lu_ming_yue_zhao\""));
        assertEquals("ba_qian_li_lu_ming_yue_zhao", Config.getMusicName());
        // A command source for the player is needed to ask the dispatcher for completions. The
        // prefix ba matches only one of the two tracks.
        CommandSourceStack source = new CommandSourceStack(player, Main.server);
        assertEquals(List.of("ba_qian_li_lu_ming_yue_zhao"), dispatcher().getCompletionSuggestions(dispatcher().parse("friendwinememe musicSelect ba", source))
                .join().getList().stream().map(Suggestion::getText).toList());
        // Restores the default track for the other tests.
        type("/friendwinememe musicSelect transparency_mode_music");

        // Edited as an editor saves it: the whole new text at once.
        Path edit = Files.writeString(CONFIG.resolveSibling("edit.tmp"), config().replaceAll("bounceSpeed = .*", "bounceSpeed = 3.5"));
        // An atomic move swaps the whole file in one step, so a file watcher never reads a
        // half-written file.
        Files.move(edit, CONFIG, StandardCopyOption.ATOMIC_MOVE);
        // Polls every 10 ms, for up to 60 seconds (60,000,000,000 ns), until the background reload
        // has picked up bounceSpeed 3.5. If the edit is never read, the test fails.
        for (long end = System.nanoTime() + 60_000_000_000L; Config.BOUNCE_SPEED.get() != 3.5; Thread.sleep(10)) {
            assertTrue(System.nanoTime() < end, "the edit was never read");
        }
        // The reload command also pushes the values to the synced copy, which the next line checks
        // through ConfigSync.sBounceSpeed.
        assertEquals(List.of("chat: FriendWineMeme config reloaded"), type("/friendwinememe reload"));
        assertEquals(3.5, ConfigSync.sBounceSpeed);
        assertEquals(List.of("chat: bounceSpeed is 3.5"), type("/friendwinememe bounce"));
        assertTrue(config().contains("bounceSpeed = 3.5"));
        // Returns bounceSpeed to its default.
        type("/friendwinememe bounce 1.0");
    }

    @Test
    void giveHandsOverTheTimedItemOrDropsItWhenTheInventoryIsFull() {
        // An empty inventory makes the given stack land in slot 0.
        Arrays.fill(player.getInventory().items, ItemStack.EMPTY);
        assertEquals(List.of("chat: Gave a transparency mode item of 30 seconds"), type("/friendwinememe give 30"));
        ItemStack given = player.getInventory().items[0];
        // The duration travels in the stack's custom data under FriendWineMemeDurationSeconds.
        assertEquals(30, given.get(DataComponents.CUSTOM_DATA).copyTag().getInt("FriendWineMemeDurationSeconds"));

        // A full inventory forces the give command to drop the stack at the player, so the test
        // searches the player's bounding box for it.
        Arrays.fill(player.getInventory().items, new ItemStack(Items.SUGAR));
        type("/friendwinememe give 7");
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox(),
                e -> e.getItem().is(FriendWineMemeModItem.TRANSPARENCY_MODE.get()));
        assertEquals(1, dropped.size());
        assertEquals(7, dropped.get(0).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getInt("FriendWineMemeDurationSeconds"));
        // Removes the dropped item and empties the inventory so no other test finds them.
        dropped.get(0).discard();
        Arrays.fill(player.getInventory().items, ItemStack.EMPTY);
    }

    @Test
    void inspectShowsTheChestLookedAtAndMissesThinAir() {
        // The chest sits one block above the floor and two blocks north. Standing at (0.5, 1, 0.5)
        // and looking along yaw 180 (toward negative z) at pitch 0, the player's eye line passes
        // through it.
        BlockPos pos = new BlockPos(0, 2, -2);
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(pos)).setItem(0, new ItemStack(Items.SUGAR, 3));
        look(180, 0);
        List<String> shown = type("/friendwinememe inspect");
        // The § codes are chat formatting codes: a green label, then a white value. The NBT line
        // shows the 3 sugar put in slot 0.
        assertEquals(List.of("chat: §aBlock: §fBlockPos{x=0, y=2, z=-2}", "chat: §aState: §fminecraft:chest", "chat: §aBlockEntity: §fminecraft:chest",
                "chat: §aType id: §fminecraft:chest", "chat: §aNBT keys: §f[Items, id]",
                "chat: §aNBT: §f{Items:{0:{id:\"minecraft:sugar\",count:3}},id:\"minecraft:chest\"}"), shown);
        // Removes the chest so later tests find the floor empty.
        clear(pos);

        // Looking straight up finds no block in reach. The command returns 0, and only the last
        // chat line holds the miss message.
        look(0, -90);
        assertEquals(0, Main.type("/friendwinememe inspect"));
        assertEquals("chat: No block within reach", Minecraft.getInstance().gui.shown.get(Minecraft.getInstance().gui.shown.size() - 1));
    }

    @Test
    void giveEffectSelfMarksThePlayerAndReachesTheClient() {
        // Five seconds are stored as 5000 ms. The client animation and music state show that the
        // start packet reached the client.
        assertEquals(List.of("chat: You have the effect for 5 seconds"), type("/friendwinememe giveeffectself 5"));
        assertEquals(5000L, player.getPersistentData().getLong("FriendWineMemeDuration"));
        assertTrue(player.getPersistentData().contains("FriendWineMemeStart"));
        assertNotNull(FriendWineMemeModNetwork.getAnimProgress(player.getId()));
        assertTrue(MusicManager.INSTANCE.hasMusic(player.getId()));
        // stopAll clears the effect, and removing the start key leaves the player unmarked for the
        // next test.
        type("/friendwinememe stopAll");
        player.getPersistentData().remove("FriendWineMemeStart");
    }

    @Test
    void stopAllRestoresEveryDisguiseAndClearsTheClient() {
        BlockPos pos = new BlockPos(3, 0, 3);
        // Duration -1 is the unlimited value, as in the crafting test of ItemsTest. The block is
        // replaced by air, and the returned disguise entity stands in for it.
        BlockDisguiseEntity disguise = BlockTransformHelper.tryTransform(level, pos, -1).entity;
        // Also puts the player under an effect, so stopAll has client state to clear as well.
        type("/friendwinememe giveeffectself 0");
        assertTrue(level.getBlockState(pos).isAir());

        // The reply counts the one disguise placed above; the stone must return and the disguise
        // entity must be removed.
        assertEquals(List.of("chat: Restored 1 disguised blocks and stopped every effect"), type("/friendwinememe stopAll"));
        assertSame(Blocks.STONE, level.getBlockState(pos).getBlock());
        assertTrue(disguise.isRemoved());
        assertTrue(level.getEntitiesOfClass(BlockDisguiseEntity.class, new AABB(pos)).isEmpty());
        assertNull(FriendWineMemeModNetwork.getAnimProgress(player.getId()));
        assertFalse(MusicManager.INSTANCE.hasMusic(player.getId()));
        player.getPersistentData().remove("FriendWineMemeStart");
    }

    @Test
    void playerShakeAndLyricsTogglesNameTheNewState() {
        // Each toggle flips its state, and the reply names the new one; two calls leave the state
        // as it started.
        assertEquals(List.of("chat: View shake off"), type("/fwmplayershake"));
        assertEquals(List.of("chat: View shake on"), type("/fwmplayershake"));
        assertEquals(List.of("chat: Lyrics hidden"), type("/fwmplayerlyrics"));
        assertEquals(List.of("chat: Lyrics shown"), type("/fwmplayerlyrics"));
    }
}
