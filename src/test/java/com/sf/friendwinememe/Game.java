package com.sf.friendwinememe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import com.sf.friendwinememe.init.FriendWineMemeModItem;

/** Boots the mod through the host's launcher, as the start does, and drives it as a player would. */
public final class Game {
    /**
     * Relative to the working directory, where the booted game writes its config.
     */
    public static final Path CONFIG = Path.of("config", "FriendWineMeme.toml");
    public static ServerLevel level;
    public static ServerPlayer player;

    public static void boot(boolean dedicated) throws Exception {
        // Deleting it first makes each test class start from freshly written defaults.
        Files.deleteIfExists(CONFIG);
        Main.boot(dedicated);
        level = Main.server.overworld();
        player = Main.player;
    }

    /** Types a chat line and returns what the player was shown for it. */
    public static List<String> type(String line) {
        // Messages are only appended to this list, so everything after "before" came from this
        // line.
        List<String> shown = Minecraft.getInstance().gui.shown;
        int before = shown.size();
        Main.type(line);
        // Copied, because the backing list keeps growing with later commands.
        return List.copyOf(shown.subList(before, shown.size()));
    }

    public static String config() throws Exception {
        return Files.readString(CONFIG);
    }

    public static LivingEntity mob(double x, double y, double z) {
        LivingEntity mob = EntityType.PIG.create(level);
        mob.moveTo(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Puts the player at the centre of block (0, 1, 0) looking along yaw and pitch. */
    public static void look(float yaw, float pitch) {
        // Feet at y 1 with x and z at 0.5. Tests aim from here by yaw and pitch: yaw 0 faces +z
        // and yaw 180 faces -z.
        player.moveTo(0.5, 1, 0.5, yaw, pitch);
    }

    public static ItemStack transparency(int seconds) {
        ItemStack stack = new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE.get());
        CompoundTag tag = new CompoundTag();
        // The key must match the one the item and the commands read. A value of -1 marks an
        // unlimited duration.
        tag.putInt("FriendWineMemeDurationSeconds", seconds);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Right-clicks while sneaking (or not) with the stack in hand, as the game calls Item.use. */
    public static InteractionResult use(ItemStack stack, boolean sneaking) {
        // Sneaking matters: without it, the transparency item returns PASS and does nothing.
        player.setShiftKeyDown(sneaking);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Calls Item.use directly, so no client input or reach check is involved.
        return stack.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult();
    }

    public static void clear(BlockPos pos) {
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
