/*
 * Range mode starts when a transparency item lands on the floor with two sugar beside it. The
 * items are consumed, and a floating centre entity appears two blocks above. On its layer within
 * the range radius, it orbits mobs around the centre, marks players without moving them and
 * disguises blocks when affectBlocks is on. The range ends when an off item lands in it, an off
 * item is aimed at the centre, its time runs out, or the server stops. Tests work at separate x
 * positions, and each puts back any setting it changes.
 */
package com.sf.friendwinememe;

import static com.sf.friendwinememe.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sf.friendwinememe.client.ClientRangeMode;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModItem;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RangeModeTest {
    @BeforeAll
    static void start() throws Exception {
        boot(false);
    }

    private static ItemEntity drop(ItemStack stack, double x, double z) {
        // The drop is at y 1, on the floor, which range mode needs.
        ItemEntity item = new ItemEntity(level, x, 1, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Drops the item, then two sugar beside it on the floor, and lets the server tick; returns the floating centre. */
    private static FloatingTransparencyEntity startRange(ItemStack stack, double x, double z) {
        drop(stack, x, z);
        drop(new ItemStack(Items.SUGAR), x + 0.2, z);
        drop(new ItemStack(Items.SUGAR), x - 0.2, z);
        Main.tick();
        // Looks for the centre in a box ±1 around the drop up to y 5; get(0) throws if none
        // formed.
        return level.getEntitiesOfClass(FloatingTransparencyEntity.class, new AABB(x - 1, 0, z - 1, x + 1, 5, z + 1)).get(0);
    }

    private static boolean invulnerable(Entity e) {
        // Reads the invulnerable flag from the entity's saved NBT.
        return e.saveWithoutId(new CompoundTag()).getBoolean("Invulnerable");
    }

    @Test
    void rangeModeTakesMobsPlayersAndBlocksOnItsLayerUntilTheOffItemLands() throws Exception {
        // A fast orbit speed makes the 100 ms wait below move the mob a visible distance.
        type("/friendwinememe orbitSpeed 3600");
        type("/friendwinememe affectBlocks true");
        BlockPos block = new BlockPos(2, 1, 5);
        level.setBlock(block, Blocks.STONE.defaultBlockState(), 3);
        LivingEntity mob = mob(3.5, 1, 5.5);
        // This pig stands at y 5, above the range's layer, so it must stay unaffected.
        LivingEntity above = mob(0.5, 5, 7.5);
        look(0, 0);

        FloatingTransparencyEntity centre = startRange(transparency(30), 0.5, 5.5);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(-1, 0, 4, 2, 3, 7)).isEmpty());
        // The centre floats two blocks above the drop height of 1, at y 3.
        assertEquals(new Vec3(0.5, 3, 5.5).toString(), centre.position().toString());
        // Radius 7 is the default, the layer is the drop's y of 1, and the orbit speed and
        // affectBlocks come from the commands above.
        assertEquals(List.of(7, 1, 3600.0, true), List.of(centre.rangeRadius, centre.layerY, centre.orbitSpeed, centre.affectBlocks));
        // The start strikes a lightning bolt that deals no damage.
        assertTrue(level.getEntitiesOfClass(LightningBolt.class, new AABB(-1, 0, 4, 2, 3, 7)).get(0).isVisualOnly());
        assertNotNull(ClientRangeMode.INSTANCE.findForBlock(0.5, 5.5));

        Thread.sleep(100);
        Main.tick();
        assertNotNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));
        assertNotNull(FriendWineMemeModNetwork.getAnimProgress(player.getId()));
        assertNull(FriendWineMemeModNetwork.getAnimProgress(above.getId()));
        // The mob began 3 blocks east of the centre (3.5 − 0.5), so orbiting keeps it at distance
        // 3 while its z changes.
        assertEquals(3.0, Math.sqrt(Math.pow(mob.getX() - 0.5, 2) + Math.pow(mob.getZ() - 5.5, 2)), 1e-6);
        assertNotEquals(5.5, mob.getZ(), 0.1);
        // The player is marked but stays where Game.look put it.
        assertEquals(new Vec3(0.5, 1, 0.5).toString(), player.position().toString());
        assertTrue(level.getBlockState(block).isAir());
        assertEquals(1, level.getEntitiesOfClass(BlockDisguiseEntity.class, new AABB(block)).size());
        assertTrue(invulnerable(player));
        // The off item used on the player clears invulnerability, but the next tick gives it back
        // while the player is still in range.
        use(new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get()), true);
        assertFalse(invulnerable(player));
        Main.tick();
        assertTrue(invulnerable(player));

        // An off item landing inside the range ends it. The block comes back, and the mob returns
        // to where it started.
        ItemEntity offItem = drop(new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get()), 1.5, 5.5);
        Main.tick();
        assertTrue(centre.isRemoved());
        assertTrue(offItem.isRemoved());
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        assertEquals(new Vec3(3.5, 1, 5.5).toString(), mob.position().toString());
        assertNull(FriendWineMemeModNetwork.getAnimProgress(mob.getId()));
        assertNull(ClientRangeMode.INSTANCE.findForBlock(0.5, 5.5));
        assertFalse(invulnerable(player));
        FloatingTransparencyEntity loaded = FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get().create(level);
        // A centre saved without any stack loads with an empty render stack.
        loaded.load(FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get().create(level).saveWithoutId(new CompoundTag()));
        assertTrue(loaded.getRenderStack().isEmpty());
        type("/friendwinememe affectBlocks false");
        clear(block);
    }

    @Test
    void theOffItemAimedAtTheCentreEndsTheRange() {
        type("/friendwinememe rangeRadius 1");
        FloatingTransparencyEntity centre = startRange(transparency(0), 0.5, 2.5);
        // Yaw 0 faces south toward the centre; the upward pitch aims at it.
        look(0, -17.5f);
        ItemStack off = new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE_OFF.get(), 2);
        assertEquals(net.minecraft.world.InteractionResult.SUCCESS, use(off, true));
        // Ending the range uses one of the 2 off items.
        assertEquals(1, off.getCount());
        assertTrue(centre.isRemoved());
        assertNull(ClientRangeMode.INSTANCE.findForBlock(0.5, 2.5));
        // Restores the default radius.
        type("/friendwinememe rangeRadius 7");
    }

    @Test
    void rangeModeEndsWhenItsTimeRunsOut() {
        // A remote spot keeps this range apart from the others.
        FloatingTransparencyEntity centre = startRange(transparency(1), 100.5, 0.5);
        Main.tick();
        assertFalse(centre.isRemoved());
        // Backdating the start by 2000 ms, more than the 1-second duration, makes the next tick
        // end the range.
        centre.setStartMs(System.currentTimeMillis() - 2000);
        Main.tick();
        assertTrue(centre.isRemoved());
        assertNull(ClientRangeMode.INSTANCE.findForBlock(100.5, 0.5));
    }

    @Test
    void aSugarShortOrAnItemInTheAirStartsNothing() {
        // Here a single sugar lies beside the item, which is one short of the two needed.
        drop(new ItemStack(Items.SUGAR), 200.5, 0.5);
        ItemEntity lone = drop(transparency(5), 200.5, 0.5);
        ItemEntity falling = new ItemEntity(level, 200.5, 4, 10.5, transparency(5));
        level.addFreshEntity(falling);
        // Both sugar are lifted into the air beside the falling item, so nothing lies on the floor
        // to start a range.
        drop(new ItemStack(Items.SUGAR), 200.5, 10.5).moveTo(200.5, 4, 10.5);
        drop(new ItemStack(Items.SUGAR), 200.5, 10.5).moveTo(200.5, 4, 10.5);
        Main.tick();
        assertFalse(lone.isRemoved());
        assertFalse(falling.isRemoved());
        assertTrue(level.getEntitiesOfClass(FloatingTransparencyEntity.class, new AABB(195, 0, -5, 205, 10, 15)).isEmpty());
    }

    @Test
    void stoppingTheServerEndsRangesAndRestoresDisguises() {
        FloatingTransparencyEntity centre = startRange(transparency(0), 300.5, 0.5);
        BlockPos block = new BlockPos(300, 0, 20);
        // The block here is turned into a disguise; the stopping event must restore it to stone
        // along with ending the range.
        BlockDisguiseEntity disguise = com.sf.friendwinememe.procedures.BlockTransformHelper.tryTransform(level, block, -1).entity;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(Main.server));
        assertTrue(centre.isRemoved());
        assertTrue(disguise.isRemoved());
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        assertNull(ClientRangeMode.INSTANCE.findForBlock(300.5, 0.5));
    }
}
