/*
 * Tests the transparency item and its off item, used by right-clicking with Game.use. Sneaking is
 * needed for an effect; the target is a mob or block aimed at, or the player when nothing is aimed
 * at. The tests cover what the items consume, the block disguise that replaces a block and brings
 * it back when its time runs out, crafting of durations, and starting an effect on an entity that
 * joins the level with a stored duration. The server is shared, so each test removes the mobs and
 * blocks it adds.
 */
package com.sf.friendwinememe;

import static com.sf.friendwinememe.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sf.friendwinememe.client.MusicManager;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModItem;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemsTest {
    /** The block in front of the player, and where a mob stands there, seen 30 degrees down. */
    private static final BlockPos AHEAD = new BlockPos(0, 1, -2);

    @BeforeAll
    static void start() throws Exception {
        boot(false);
    }

    /**
     * The off item comes in a stack of 2, so a use that consumes one leaves a count of 1 to check.
     */
    private static ItemStack off() {
        return new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get(), 2);
    }

    private static int duration(ItemStack stack) {
        return stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("FriendWineMemeDurationSeconds");
    }

    @Test
    void transparencyModeAffectsTheMobAimedAtAndIsUsedUp() {
        // The pig stands just in front of the player; looking north and 30 degrees down aims at
        // it.
        LivingEntity mob = mob(0.5, 1, -1.5);
        look(180, 30);
        ItemStack stack = transparency(5);
        // Without sneaking the item passes and marks nothing.
        assertEquals(InteractionResult.PASS, use(stack, false));
        assertFalse(mob.getPersistentData().contains("FriendWineMemeStart"));

        // A sneaking use marks the mob with 5000 ms and a start stamp, reaches the client's
        // animation and music, and uses up the single item.
        assertEquals(InteractionResult.SUCCESS, use(stack, true));
        assertEquals(5000L, mob.getPersistentData().getLong("FriendWineMemeDuration"));
        assertTrue(mob.getPersistentData().contains("FriendWineMemeStart"));
        assertNotNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));
        assertTrue(MusicManager.INSTANCE.hasMusic(mob.getId()));
        assertTrue(stack.isEmpty());

        // In creative mode the same use leaves the stack untouched.
        player.setCreative(true);
        ItemStack kept = transparency(5);
        use(kept, true);
        player.setCreative(false);
        assertEquals(1, kept.getCount());
        mob.discard();
    }

    @Test
    void transparencyModeDisguisesAChestWithItsItemsAndTheDisguiseRestoresIt() {
        level.setBlock(AHEAD, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(AHEAD)).setItem(4, new ItemStack(Items.SUGAR, 9));
        look(180, 30);
        assertEquals(InteractionResult.SUCCESS, use(transparency(1), true));

        assertTrue(level.getBlockState(AHEAD).isAir());
        // The chest is removed without spilling its items; they ride in the disguise's saved block
        // entity NBT.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(AHEAD).inflate(1)).isEmpty());
        BlockDisguiseEntity disguise = level.getEntitiesOfClass(BlockDisguiseEntity.class, new AABB(AHEAD)).get(0);
        assertSame(Blocks.CHEST, disguise.getBlockState().getBlock());
        assertEquals("minecraft:chest", disguise.getOriginalBlockEntityNbt().getString("id"));

        // A save and load round trip must give identical NBT and the same block state.
        CompoundTag saved = disguise.saveWithoutId(new CompoundTag());
        BlockDisguiseEntity loaded = FriendWineMemeModEntity.BLOCK_DISGUISE.get().create(level);
        loaded.load(saved);
        assertEquals(saved, loaded.saveWithoutId(new CompoundTag()));
        assertSame(Blocks.CHEST, loaded.getBlockState().getBlock());

        // One tick before the 1-second duration has passed leaves the block as air.
        Main.tick();
        assertTrue(level.getBlockState(AHEAD).isAir());
        // Backdating the start by 1000 ms makes the next tick expire the disguise, which puts the
        // chest back with its 9 sugar.
        disguise.setEffectStartMs(System.currentTimeMillis() - 1000);
        Main.tick();
        assertTrue(disguise.isRemoved());
        assertEquals(9, ((ChestBlockEntity) level.getBlockEntity(AHEAD)).getItem(4).getCount());
        clear(AHEAD);
    }

    @Test
    void transparencyModeRefusesAirBedrockAndBarrier() {
        // Air, bedrock and barrier must each be refused. The stack is not used, and the block
        // stays as it was.
        for (var block : List.of(Blocks.AIR, Blocks.BEDROCK, Blocks.BARRIER)) {
            level.setBlock(AHEAD, block.defaultBlockState(), 3);
            look(180, 30);
            ItemStack stack = transparency(5);
            assertNotEquals(InteractionResult.SUCCESS, use(stack, true));
            assertEquals(1, stack.getCount());
            assertSame(block, level.getBlockState(AHEAD).getBlock());
        }
        clear(AHEAD);
    }

    @Test
    void transparencyModeOffClearsSelfMobsAndDisguisesButKeepsTheItemOtherwise() {
        // Puts the player under an effect. The off item aimed straight up finds no target, so it
        // clears the player and uses one item, leaving 1 of 2.
        type("/friendwinememe giveeffectself 0");
        ItemStack stack = off();
        look(0, -90);
        assertEquals(InteractionResult.SUCCESS, use(stack, true));
        assertFalse(player.getPersistentData().contains("FriendWineMemeStart"));
        assertNull(FriendWineMemeModNetwork.getAnimProgress(player.getId()));
        assertEquals(1, stack.getCount());

        LivingEntity mob = mob(0.5, 1, -1.5);
        look(180, 30);
        // A mob with no effect is not a target the off item acts on: it passes and keeps the item.
        assertEquals(InteractionResult.PASS, use(stack, true));
        assertEquals(1, stack.getCount());
        use(transparency(5), true);
        assertEquals(InteractionResult.SUCCESS, use(off(), true));
        assertFalse(mob.getPersistentData().contains("FriendWineMemeStart"));
        assertNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));
        mob.discard();

        level.setBlock(AHEAD, Blocks.STONE.defaultBlockState(), 3);
        // Duration 0 still turns the stone into a disguise, which the off item then restores.
        use(transparency(0), true);
        assertTrue(level.getBlockState(AHEAD).isAir());
        assertEquals(InteractionResult.SUCCESS, use(off(), true));
        assertSame(Blocks.STONE, level.getBlockState(AHEAD).getBlock());
        assertTrue(level.getEntitiesOfClass(BlockDisguiseEntity.class, new AABB(AHEAD)).isEmpty());
        clear(AHEAD);
    }

    @Test
    void craftingAddsTheDurationsUpAndAnUnlimitedInputWins() {
        ItemStack crafted = Main.craft(transparency(15), transparency(30));
        assertEquals(50, duration(crafted));
        // An unlimited input (-1) makes the result unlimited, and a stack that is not a
        // transparency item gives no result.
        assertEquals(-1, duration(Main.craft(transparency(15), transparency(-1))));
        assertTrue(Main.craft(transparency(15), new ItemStack(Items.SUGAR)).isEmpty());
    }

    @Test
    void anEntityJoiningWithADurationStartsItsEffectOnce() {
        // The duration is stored before the pig joins, so joining alone must start the effect and
        // stamp its start.
        LivingEntity mob = EntityType.PIG.create(level);
        mob.getPersistentData().putLong("FriendWineMemeDuration", 3000);
        level.addFreshEntity(mob);
        long start = mob.getPersistentData().getLong("FriendWineMemeStart");
        assertTrue(start > 0);
        assertNotNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));

        // The stop packet clears the client animation. Adding the pig again keeps the original
        // start stamp and starts no new animation, so the effect starts only once.
        PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopEffectPacket(mob.getId()));
        level.addFreshEntity(mob);
        assertEquals(start, mob.getPersistentData().getLong("FriendWineMemeStart"));
        assertNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));
    }
}
