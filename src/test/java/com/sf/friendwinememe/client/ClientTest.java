/*
 * Drives the client side of the mod in one booted game and checks what the player would see or
 * hear. Packets sent as a server sends them, plus typed commands, set off squash-and-spin effects
 * on mobs and block disguises, a camera swing, music for the first started entity in range, and
 * lyrics on the HUD. Results are read from the last drawn frame, the camera pitch, OpenAL source
 * and buffer state, and the list of HUD messages, while reflection reaches the private music state
 * and preload caches. Level, player and music manager are shared by all tests, so tests keep their
 * entities at separate coordinates.
 */
package com.sf.friendwinememe.client;

import static com.sf.friendwinememe.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sf.friendwinememe.client.audio.AlMusicPlayer;
import com.sf.friendwinememe.client.audio.MusicDataCache;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;
import com.sf.friendwinememe.entity.FloatingTransparencyEntity;
import com.sf.friendwinememe.init.FriendWineMemeModEntity;
import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork.*;
import com.sf.friendwinememe.procedures.BlockTransformHelper;
import com.sf.friendwinememe.procedures.MusicPreloader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class ClientTest {
    /**
     * The one track every play call starts; the lyrics test expects its title "Test song", a first
     * line by 1.5 s and a second by 2.5 s.
     */
    private static final ResourceLocation SONG = FriendWineMemeModMainMusicRegistry.get("ba_qian_li_lu_ming_yue_zhao");

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class, so all tests share one level, player and music state, and
        // leftovers from one test can reach the next.
        boot(false);
    }

    private static void send(CustomPacketPayload packet) {
        PacketDistributor.sendToAllPlayers(packet);
    }

    private static void play(LivingEntity mob, long startMs) {
        // startMs is when playback began: the music test starts one entity 500 ms earlier to make
        // it the first started, and the loop test starts 10 s back so the track is already past
        // its end.
        send(new PlayMusicPacket(mob.blockPosition(), mob.getId(), startMs, SONG));
    }

    /** Draws a frame and returns the first thing drawn whose description starts with what. */
    private static Drawn drawn(String what) {
        Main.frame();
        // orElseThrow makes a missing draw fail the test; descriptions begin with a kind, such as
        // "living minecraft:pig <id>", "block minecraft:stone" or "name ...".
        return Main.lastFrame.drawn.stream().filter(d -> d.what().startsWith(what)).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, String name, Object target) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // A null target reads a static field, as for the CACHE and LRC_CACHE maps; a wrong T fails
        // only later, with a ClassCastException where the caller uses it.
        return (T) f.get(target);
    }

    private static AlMusicPlayer musicOf(LivingEntity mob) throws Exception {
        Map<Integer, MusicManager.State> states = field(MusicManager.class, "STATES", MusicManager.INSTANCE);
        // STATES is keyed by entity id; an entity with no entry gives null here and a
        // NullPointerException on .player.
        return states.get(mob.getId()).player;
    }

    private static int source(AlMusicPlayer player) throws Exception {
        // Unboxes the player's OpenAL source name, which stays AL_NONE for a player given no
        // source, as the second entity shows in the music test.
        return field(AlMusicPlayer.class, "sourceId", player);
    }

    private static List<String> shownSince(int mark) {
        List<String> shown = Minecraft.getInstance().gui.shown;
        // Returns a view from mark to the current end, so take it again after each frame rather
        // than keeping it.
        return shown.subList(mark, shown.size());
    }

    @Test
    void theEffectSquashesAndSpinsALivingEntityUntilItEnds() {
        LivingEntity mob = mob(10.5, 1, 10.5);
        String pig = "living minecraft:pig " + mob.getId();
        assertEquals(new Matrix4f(), drawn(pig).pose());
        send(new TransparencyEffectPacket(mob.getId(), 0, 100));
        Matrix4f pose = drawn(pig).pose();
        // The vertical scale m11 sits in the 0.5 to 1.3 squash range and is not at rest at 1.
        assertTrue(pose.m11() >= 0.5f && pose.m11() <= 1.3f && pose.m11() != 1f);
        // A nonzero m20 is the sine of a turn about the vertical axis, so the mob is spinning.
        assertNotEquals(0f, pose.m20(), 1e-3f);
        type("/friendwinememe rotate false");
        assertEquals(0f, drawn(pig).pose().m20(), 1e-6f);
        type("/friendwinememe rotate true");
        send(new StopEffectPacket(mob.getId()));
        assertEquals(new Matrix4f(), drawn(pig).pose());

        send(new TransparencyEffectPacket(mob.getId(), 0, 0));
        send(new StopAllEffectPacket());
        assertEquals(new Matrix4f(), drawn(pig).pose());

        send(new TransparencyEffectPacket(mob.getId(), 1, 5000));
        play(mob, System.currentTimeMillis());
        assertTrue(MusicManager.INSTANCE.hasMusic(mob.getId()));
        Main.tick();
        // With the (1, 5000) effect on the mob, the test expects the next tick to end its music.
        assertFalse(MusicManager.INSTANCE.hasMusic(mob.getId()));
        mob.discard();
    }

    @Test
    void disguisesAreDrawnSquashedThroughTheirRendererAndTurnAboutARangeCentre() {
        BlockPos chestPos = new BlockPos(20, 1, 20);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(chestPos)).setItem(0, new ItemStack(Items.SUGAR));
        // The sugar put in slot 0 is what the drawn chest description is checked for, showing the
        // disguise draws through the chest's renderer with its contents.
        BlockDisguiseEntity chest = BlockTransformHelper.tryTransform(level, chestPos, -1).entity;
        BlockDisguiseEntity stone = BlockTransformHelper.tryTransform(level, new BlockPos(22, 0, 20), -1).entity;
        send(new TransparencyEffectPacket(chest.getId(), 0, 100));
        send(new TransparencyEffectPacket(stone.getId(), 0, 100));
        Drawn drawnChest = drawn("blockentity minecraft:chest");
        assertTrue(drawnChest.what().contains("minecraft:sugar"));
        assertNotEquals(1f, drawnChest.pose().m11(), 1e-3f);
        assertNotEquals(1f, drawn("block minecraft:stone").pose().m11(), 1e-3f);

        type("/friendwinememe rotate false");
        // With the disguise's own spin off, m20 starts at zero, so the turn seen after the range
        // mode starts comes from the range mode alone.
        assertEquals(0f, drawn("block minecraft:stone").pose().m20(), 1e-6f);
        send(new RangeModeStartPacket(-5, System.currentTimeMillis() - 1000, -1, 7, true, 90, true, true, 0, 22.5, 2, 23.5));
        // A tolerance of 0.5 on |m20| accepts any turn from 30 to 150 degrees, since sin 30° is
        // 0.5.
        assertEquals(1f, Math.abs(drawn("block minecraft:stone").pose().m20()), 0.5f);
        send(new RangeModeStopPacket(-5));
        type("/friendwinememe rotate true");
        type("/friendwinememe stopAll");
    }

    @Test
    void theFloatingCentreShowsItsItemAndCountdown() {
        FloatingTransparencyEntity centre = FriendWineMemeModEntity.FLOATING_TRANSPARENCY.get().create(level);
        centre.moveTo(30.5, 3, 30.5);
        centre.setRenderStack(transparency(60));
        centre.setStartMs(System.currentTimeMillis());
        centre.setDurationMs(60000);
        level.addFreshEntity(centre);
        assertNotNull(drawn("item friendwinememe:transparency_mode"));
        // The label counts whole seconds left: a few milliseconds after start, 60000 ms leaves
        // about 59.99 s, shown as 59.
        assertNotNull(drawn("name Transparency Mode (59 s)"));
        centre.setDurationMs(-1);
        assertNotNull(drawn("name Transparency Mode (unlimited)"));
        centre.discard();
    }

    @Test
    void theCameraSwingsWhileThePlayerIsAffected() {
        look(0, 0);
        Main.frame();
        assertEquals(0f, Main.cameraPitch);
        // A quarter of the 600 ms cycle in, the swing is at its widest: 5 degrees times (1.3 - 0.5) / 1.3.
        send(new TransparencyEffectPacket(player.getId(), 0, 150));
        Main.frame();
        // 5 × 0.8 / 1.3 is about 3.08 degrees, checked to within 0.3.
        assertEquals(5 * 0.8 / 1.3, Main.cameraPitch, 0.3);
        type("/friendwinememe viewShake false");
        Main.frame();
        assertEquals(0f, Main.cameraPitch);
        type("/friendwinememe viewShake true");
        // This per-player command takes no argument; it is typed again below to undo it.
        type("/fwmplayershake");
        Main.frame();
        assertEquals(0f, Main.cameraPitch);
        type("/fwmplayershake");
        send(new StopEffectPacket(player.getId()));
    }

    @Test
    void musicPlaysForTheFirstStartedEntityInRangePausesOutOfRangeAndFollowsTheVolume() throws Exception {
        LivingEntity first = mob(5.5, 1, 0.5), second = mob(6.5, 1, 0.5);
        // first starts 500 ms before second, so it is the first started and becomes the main
        // entity.
        play(first, System.currentTimeMillis() - 500);
        play(second, System.currentTimeMillis());
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MASTER, 0.5f);
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MUSIC, 0.8f);
        Main.tick();
        assertEquals(first.getId(), MusicManager.INSTANCE.getMainEntityId());
        AlMusicPlayer music = musicOf(first);
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source(music), AL10.AL_SOURCE_STATE));
        // Gain is master times music volume: 0.5 × 0.8 = 0.4.
        assertEquals(0.4f, AL10.alGetSourcef(source(music), AL10.AL_GAIN), 1e-4f);
        // Only the main entity's player gets an OpenAL source; the second stays at AL_NONE.
        assertEquals(AL10.AL_NONE, source(musicOf(second)));
        Main.tick();
        Thread.sleep(150);
        Main.tick();
        assertTrue(music.getCursorSec() > 0.1);

        // At x 40.5 the entity is out of range, which pauses its music rather than ending it.
        first.moveTo(40.5, 1, 0.5);
        Main.tick();
        double paused = music.getCursorSec();
        assertEquals(AL10.AL_PAUSED, AL10.alGetSourcei(source(music), AL10.AL_SOURCE_STATE));
        Thread.sleep(100);
        Main.tick();
        assertEquals(paused, music.getCursorSec());

        first.moveTo(5.5, 1, 0.5);
        Main.tick();
        Main.tick();
        Thread.sleep(100);
        Main.tick();
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source(music), AL10.AL_SOURCE_STATE));
        assertTrue(music.getCursorSec() > paused);
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MASTER, 1f);
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MUSIC, 1f);
        MusicManager.INSTANCE.stopAll();
        first.discard();
        second.discard();
    }

    @Test
    void musicStartsAgainAtTheEndUnlessLoopIsOff() throws Exception {
        LivingEntity mob = mob(7.5, 1, 0.5);
        play(mob, System.currentTimeMillis());
        Main.tick();
        Main.tick();
        AlMusicPlayer music = musicOf(mob);
        // Seeking to 1 ms before the end lets the end pass during the 20 ms sleep.
        music.seek(music.getTotalSec() - 0.001);
        Thread.sleep(20);
        Main.tick();
        assertTrue(music.isPlaying());
        assertTrue(music.getCursorSec() < 0.5);

        type("/friendwinememe musicLoop false");
        play(mob, System.currentTimeMillis() - 10000);
        Main.tick();
        // With looping off, a track started 10 s ago is expected to be over, so one tick removes
        // its music.
        assertFalse(MusicManager.INSTANCE.hasMusic(mob.getId()));
        type("/friendwinememe musicLoop true");
        mob.discard();
    }

    @Test
    void aMonoTrackPlaysForItsLengthAndAStopFreesItsBuffer() throws Exception {
        // Loaded straight by path, not through the song registry, so it is not one of the
        // preloaded tracks.
        ResourceLocation mono = ResourceLocation.fromNamespaceAndPath("friendwinememe", "sounds/mono_test.ogg");
        AlMusicPlayer music = new AlMusicPlayer();
        assertTrue(music.load(mono));
        music.play();
        int buffer = AL10.alGetSourcei(source(music), AL10.AL_BUFFER);
        // Bytes divided by 2 bytes per sample, the channel count and the sample rate give seconds:
        // a mono 44100 Hz buffer of 88200 bytes is 1 s.
        double seconds = AL10.alGetBufferi(buffer, AL10.AL_SIZE)
                / (2.0 * AL10.alGetBufferi(buffer, AL10.AL_CHANNELS) * AL10.alGetBufferi(buffer, AL10.AL_FREQUENCY));
        assertEquals(1.0, seconds, 0.01);
        music.stop();
        assertFalse(AL10.alIsBuffer(buffer));
        music.play();
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source(music), AL10.AL_SOURCE_STATE));
        music.dispose();
        // Taking the mono track out of the shared cache keeps the preload test at exactly two
        // tracks, whichever test runs first.
        Map<?, ?> tracks = field(MusicDataCache.class, "CACHE", null);
        tracks.remove(mono);
    }

    @Test
    void lyricsShowOnTheHudUnlessTurnedOff() throws Exception {
        LivingEntity mob = mob(8.5, 1, 0.5);
        int mark = Minecraft.getInstance().gui.shown.size();
        play(mob, System.currentTimeMillis());
        Main.tick();
        assertTrue(shownSince(mark).contains("title: Test song"));
        musicOf(mob).seek(1.5);
        Main.frame();
        // At 1.5 s the newest message is the first lyric line on the action bar.
        assertEquals("actionbar: first line", shownSince(mark).get(shownSince(mark).size() - 1));

        mark = Minecraft.getInstance().gui.shown.size();
        type("/fwmplayerlyrics");
        musicOf(mob).seek(2.5);
        Main.frame();
        type("/friendwinememe lyrics false");
        type("/fwmplayerlyrics");
        Main.frame();
        // Back on for the player but off by the global option, the second line still does not
        // appear.
        assertFalse(shownSince(mark).contains("actionbar: second line"));
        type("/friendwinememe lyrics true");
        Main.frame();
        assertTrue(shownSince(mark).contains("actionbar: second line"));
        MusicManager.INSTANCE.stopAll();
        mob.discard();
    }

    @Test
    void tracksAndLyricsLoadAtStartAndLogoutOrShutdownClearThem() throws Exception {
        Map<?, ?> lyrics = field(MusicPreloader.class, "LRC_CACHE", null);
        Map<?, ?> tracks = field(MusicDataCache.class, "CACHE", null);
        assertEquals(2, lyrics.size());
        assertEquals(2, tracks.size());
        assertEquals(3, MusicPreloader.getLyrics(SONG).size());
        LivingEntity mob = mob(9.5, 1, 0.5);
        // Logging out and game shutdown are checked the same way: each stops the entity's music
        // and empties both caches.
        for (var end : List.of(new ClientPlayerNetworkEvent.LoggingOut(), new GameShuttingDownEvent())) {
            play(mob, System.currentTimeMillis());
            assertTrue(MusicManager.INSTANCE.hasMusic(mob.getId()));
            NeoForge.EVENT_BUS.post(end);
            assertFalse(MusicManager.INSTANCE.hasMusic(mob.getId()));
            assertTrue(lyrics.isEmpty() && tracks.isEmpty());
        }
        mob.discard();
    }
}
