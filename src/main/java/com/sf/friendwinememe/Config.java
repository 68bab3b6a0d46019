/*
 * Declares a NeoForge config spec of seventeen values in one "TransparencyMode" section and gives
 * every value a getter that returns either the locally loaded file value or a copy received from
 * the server. applyRemote stores a full set of server values and turns the override on, and
 * clearRemote turns it off again, so each getter falls back to the spec. Code that should honour
 * server settings has to read through these getters rather than the spec handles. isBlockOrbit is
 * the one getter that combines two settings.
 */
package com.sf.friendwinememe;

import com.sf.friendwinememe.init.FriendWineMemeModMainMusicRegistry;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Built once in the static block below; the mod constructor registers it as a COMMON config,
     * which binds the handles declared after it to the loaded file.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each handle's get() returns the value currently loaded from the file; server-sent values
     * never go into these handles and are kept in the remote fields further down.
     */
    public static final ModConfigSpec.DoubleValue BOUNCE_SPEED;
    public static final ModConfigSpec.DoubleValue MAX_HEIGHT;
    public static final ModConfigSpec.DoubleValue MIN_HEIGHT;
    public static final ModConfigSpec.BooleanValue PLAY_MUSIC;
    public static final ModConfigSpec.IntValue MUSIC_DISTANCE;
    public static final ModConfigSpec.BooleanValue ROTATE;
    public static final ModConfigSpec.DoubleValue ROTATE_SPEED;
    public static final ModConfigSpec.BooleanValue SHOW_LYRICS;
    public static final ModConfigSpec.ConfigValue<String> MUSIC_NAME;
    public static final ModConfigSpec.BooleanValue MUSIC_LOOP;
    public static final ModConfigSpec.IntValue RANGE_RADIUS;
    public static final ModConfigSpec.BooleanValue ORBIT;
    public static final ModConfigSpec.DoubleValue ORBIT_SPEED;
    public static final ModConfigSpec.BooleanValue AFFECT_BLOCKS;
    public static final ModConfigSpec.BooleanValue BLOCK_ORBIT;
    public static final ModConfigSpec.BooleanValue VIEW_SHAKE;
    public static final ModConfigSpec.DoubleValue VIEW_SHAKE_MAX;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push opens the "TransparencyMode" section, so every key defined before the matching pop
        // at the end of this block is stored under that section in the TOML file.
        builder.comment("FriendWineMeme configuration").push("TransparencyMode");

        // defineInRange gives the default, minimum and maximum; for example, bounceSpeed defaults
        // to 1.0 and must lie between 0.1 and 10.0.
        BOUNCE_SPEED = builder.comment("Bounce speed multiplier")
                .defineInRange("bounceSpeed", 1.0, 0.1, 10.0);
        MAX_HEIGHT = builder.comment("Maximum squash height multiplier")
                .defineInRange("maxHeight", 1.3, 0.0, 3.0);
        // The spec checks each range on its own, so minHeight (0.0 to 1.0) and maxHeight (0.0 to
        // 3.0) are validated without reference to each other.
        MIN_HEIGHT = builder.comment("Minimum squash height multiplier")
                .defineInRange("minHeight", 0.5, 0.0, 1.0);
        PLAY_MUSIC = builder.comment("Whether to play music")
                .define("playMusic", true);
        MUSIC_DISTANCE = builder.comment("Maximum audible distance for music (blocks)")
                .defineInRange("musicDistance", 25, 1, 200);
        ROTATE = builder.comment("Whether to rotate during the effect")
                .define("rotate", true);
        ROTATE_SPEED = builder.comment("Rotation speed (degrees/second)")
                .defineInRange("rotateSpeed", 360.0, 0.0, 3600.0);
        SHOW_LYRICS = builder.comment("Whether to show lyrics on HUD")
                .define("showLyrics", true);
        // The default is the path of the music registry's default entry, so that registry must be
        // usable when this class initialises; the value itself is a free string and is not checked
        // against the registry here.
        MUSIC_NAME = builder.comment("Currently selected music name")
                .define("musicName", FriendWineMemeModMainMusicRegistry.getDefault().getPath());
        MUSIC_LOOP = builder.comment("Whether to loop the music")
                .define("musicLoop", true);
        RANGE_RADIUS = builder.comment("Range mode radius (blocks)")
                .defineInRange("rangeRadius", 7, 1, 32);
        ORBIT = builder.comment("Whether targets orbit the floating item")
                .define("orbit", true);
        ORBIT_SPEED = builder.comment("Orbit speed (degrees/second)")
                .defineInRange("orbitSpeed", 25.0, 0.0, 3600.0);
        AFFECT_BLOCKS = builder.comment("Whether blocks are affected by range mode")
                .define("affectBlocks", false);
        // The stored flag is independent of orbit; isBlockOrbit applies the dependency that the
        // comment describes.
        BLOCK_ORBIT = builder.comment("Whether blocks orbit (requires orbit=true)")
                .define("blockOrbit", false);
        VIEW_SHAKE = builder.comment("Whether the player's view shakes during the effect")
                .define("viewShake", true);
        VIEW_SHAKE_MAX = builder.comment("Maximum view shake amplitude (degrees)")
                .defineInRange("viewShakeMax", 5.0, 0.0, 90.0);

        builder.pop();
        // build must come after pop so that the section is closed before the spec is frozen.
        SPEC = builder.build();
    }

    // While set, values received from the server replace the local config values.
    private static boolean useRemote = false;
    /**
     * Hold the values from the last server packet; getters read them only while useRemote is true,
     * and applyRemote sets every one of them before it sets that flag.
     */
    private static double remoteBounceSpeed;
    private static double remoteMaxHeight;
    private static double remoteMinHeight;
    private static double remoteRotateSpeed;
    private static double remoteOrbitSpeed;
    private static double remoteViewShakeMax;
    private static int remoteMusicDistance;
    private static int remoteRangeRadius;
    private static boolean remotePlayMusic;
    private static boolean remoteRotate;
    private static boolean remoteShowLyrics;
    private static boolean remoteMusicLoop;
    private static boolean remoteOrbit;
    private static boolean remoteAffectBlocks;
    private static boolean remoteBlockOrbit;
    private static boolean remoteViewShake;
    private static String remoteMusicName = FriendWineMemeModMainMusicRegistry.getDefault().getPath();

    /**
     * Only the flag is reset; the stored remote values stay in place until the next applyRemote
     * overwrites all of them.
     */
    public static void clearRemote() {
        useRemote = false;
    }

    /**
     * The parameter order matches the SyncConfigPacket fields. Values are stored exactly as
     * received, without the spec's range checks, and useRemote is set last, after every field has
     * been assigned.
     */
    public static void applyRemote(double bounceSpeed, double maxHeight, double minHeight,
        boolean playMusic, int musicDistance, boolean rotate, double rotateSpeed, boolean showLyrics,
        String musicName, boolean musicLoop,
        int rangeRadius, boolean orbit, double orbitSpeed, boolean affectBlocks,
        boolean blockOrbit, boolean viewShake, double viewShakeMax) {
        remoteBounceSpeed = bounceSpeed;
        remoteMaxHeight = maxHeight;
        remoteMinHeight = minHeight;
        remotePlayMusic = playMusic;
        remoteMusicDistance = musicDistance;
        remoteRotate = rotate;
        remoteRotateSpeed = rotateSpeed;
        remoteShowLyrics = showLyrics;
        remoteMusicName = musicName;
        remoteMusicLoop = musicLoop;
        remoteRangeRadius = rangeRadius;
        remoteOrbit = orbit;
        remoteOrbitSpeed = orbitSpeed;
        remoteAffectBlocks = affectBlocks;
        remoteBlockOrbit = blockOrbit;
        remoteViewShake = viewShake;
        remoteViewShakeMax = viewShakeMax;
        useRemote = true;
    }

    /**
     * Every getter below follows this pattern: if the file holds 1.0 and the server sent 2.0, this
     * returns 2.0 until clearRemote runs, and then it returns 1.0 again.
     */
    public static double getBounceSpeed() {
        return useRemote ? remoteBounceSpeed : BOUNCE_SPEED.get();
    }

    public static double getMaxHeight() {
        return useRemote ? remoteMaxHeight : MAX_HEIGHT.get();
    }

    public static double getMinHeight() {
        return useRemote ? remoteMinHeight : MIN_HEIGHT.get();
    }

    public static boolean isPlayMusic() {
        return useRemote ? remotePlayMusic : PLAY_MUSIC.get();
    }

    public static int getMusicDistance() {
        return useRemote ? remoteMusicDistance : MUSIC_DISTANCE.get();
    }

    public static boolean isRotate() {
        return useRemote ? remoteRotate : ROTATE.get();
    }

    public static double getRotateSpeed() {
        return useRemote ? remoteRotateSpeed : ROTATE_SPEED.get();
    }

    public static boolean isShowLyrics() {
        return useRemote ? remoteShowLyrics : SHOW_LYRICS.get();
    }

    public static String getMusicName() {
        return useRemote ? remoteMusicName : MUSIC_NAME.get();
    }

    public static boolean isMusicLoop() {
        return useRemote ? remoteMusicLoop : MUSIC_LOOP.get();
    }

    public static int getRangeRadius() {
        return useRemote ? remoteRangeRadius : RANGE_RADIUS.get();
    }

    public static boolean isOrbit() {
        return useRemote ? remoteOrbit : ORBIT.get();
    }

    public static double getOrbitSpeed() {
        return useRemote ? remoteOrbitSpeed : ORBIT_SPEED.get();
    }

    public static boolean isAffectBlocks() {
        return useRemote ? remoteAffectBlocks : AFFECT_BLOCKS.get();
    }

    /**
     * Block orbiting needs both flags, whichever source is active: orbit=false with
     * blockOrbit=true gives false, and only true and true gives true.
     */
    public static boolean isBlockOrbit() {
        boolean orbit = isOrbit();
        boolean blockOrbit = useRemote ? remoteBlockOrbit : BLOCK_ORBIT.get();
        return orbit && blockOrbit;
    }

    public static boolean isViewShake() {
        return useRemote ? remoteViewShake : VIEW_SHAKE.get();
    }

    public static double getViewShakeMax() {
        return useRemote ? remoteViewShakeMax : VIEW_SHAKE_MAX.get();
    }

    /**
     * Writes the spec's current file values back to disk; the remote overrides are not part of the
     * spec and are never saved.
     */
    public static void save() {
        SPEC.save();
    }
}
