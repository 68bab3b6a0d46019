/*
 * Sends the server's config to clients and applies it there as an override. On a dedicated server,
 * each login takes a fresh snapshot of the spec into the public static s-fields, packs it into a
 * SyncConfigPacket and sends it to the player who joined. The client handler queues
 * Config.applyRemote, and logging out calls Config.clearRemote so that the local file values apply
 * again. The packet codec writes and reads the seventeen fields in one fixed order.
 */
package com.sf.friendwinememe;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ConfigSync {

    /**
     * A snapshot of the server's file values; build() sends whatever these last held, so
     * readServerValues must run before any send.
     */
    public static double sBounceSpeed;
    public static double sMaxHeight;
    public static double sMinHeight;
    public static double sRotateSpeed;
    public static double sOrbitSpeed;
    public static double sViewShakeMax;
    public static int sMusicDistance;
    public static int sRangeRadius;
    public static boolean sPlayMusic;
    public static boolean sRotate;
    public static boolean sShowLyrics;
    public static boolean sMusicLoop;
    public static boolean sOrbit;
    public static boolean sAffectBlocks;
    public static boolean sBlockOrbit;
    public static boolean sViewShake;
    public static String sMusicName;

    /**
     * Registers the payload as server-to-client only, with its type id, its codec and the handler
     * that runs on receipt.
     */
    public static void init(PayloadRegistrar registrar) {
        registrar.playToClient(SyncConfigPacket.TYPE, SyncConfigPacket.STREAM_CODEC, SyncConfigPacket::handle);
    }

    /**
     * Reads the spec handles directly rather than the Config getters, so the server's own file
     * values are sent even if a remote override is active in this JVM.
     */
    public static void readServerValues() {
        sBounceSpeed = Config.BOUNCE_SPEED.get();
        sMaxHeight = Config.MAX_HEIGHT.get();
        sMinHeight = Config.MIN_HEIGHT.get();
        sPlayMusic = Config.PLAY_MUSIC.get();
        sMusicDistance = Config.MUSIC_DISTANCE.get();
        sRotate = Config.ROTATE.get();
        sRotateSpeed = Config.ROTATE_SPEED.get();
        sShowLyrics = Config.SHOW_LYRICS.get();
        sMusicName = Config.MUSIC_NAME.get();
        sMusicLoop = Config.MUSIC_LOOP.get();
        sRangeRadius = Config.RANGE_RADIUS.get();
        sOrbit = Config.ORBIT.get();
        sOrbitSpeed = Config.ORBIT_SPEED.get();
        sAffectBlocks = Config.AFFECT_BLOCKS.get();
        sBlockOrbit = Config.BLOCK_ORBIT.get();
        sViewShake = Config.VIEW_SHAKE.get();
        sViewShakeMax = Config.VIEW_SHAKE_MAX.get();
    }

    /**
     * Does not refresh the snapshot itself; call readServerValues first to pick up changes to the
     * file. The same packet instance goes to every online player.
     */
    public static void syncToAll(MinecraftServer server) {
        SyncConfigPacket pkt = build();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(sp, pkt);
        }
    }

    private static SyncConfigPacket build() {
        return new SyncConfigPacket(sBounceSpeed, sMaxHeight, sMinHeight, sPlayMusic,
            sMusicDistance, sRotate, sRotateSpeed, sShowLyrics, sMusicName, sMusicLoop,
            sRangeRadius, sOrbit, sOrbitSpeed, sAffectBlocks, sBlockOrbit, sViewShake, sViewShakeMax);
    }

    /**
     * The component order is shared by the constructor, the codec and Config.applyRemote;
     * reordering one without the others would mix up the values.
     */
    public record SyncConfigPacket(double bounceSpeed, double maxHeight, double minHeight,
        boolean playMusic, int musicDistance, boolean rotate, double rotateSpeed, boolean showLyrics,
        String musicName, boolean musicLoop,
        int rangeRadius, boolean orbit, double orbitSpeed, boolean affectBlocks,
        boolean blockOrbit, boolean viewShake, double viewShakeMax) implements CustomPacketPayload {

        public static final Type<SyncConfigPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("friendwinememe", "sync_config"));

        /**
         * Read order must mirror write order exactly, since the buffer has no field tags: the ints
         * go as VarInts and the name as a length-prefixed UTF-8 string, and any change to one side
         * must be made to the other.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncConfigPacket> STREAM_CODEC =
            StreamCodec.of((b, m) -> {
                b.writeDouble(m.bounceSpeed); b.writeDouble(m.maxHeight); b.writeDouble(m.minHeight);
                b.writeBoolean(m.playMusic); b.writeVarInt(m.musicDistance);
                b.writeBoolean(m.rotate); b.writeDouble(m.rotateSpeed);
                b.writeBoolean(m.showLyrics); b.writeUtf(m.musicName);
                b.writeBoolean(m.musicLoop);
                b.writeVarInt(m.rangeRadius);
                b.writeBoolean(m.orbit); b.writeDouble(m.orbitSpeed); b.writeBoolean(m.affectBlocks);
                b.writeBoolean(m.blockOrbit); b.writeBoolean(m.viewShake); b.writeDouble(m.viewShakeMax);
            }, b -> new SyncConfigPacket(b.readDouble(), b.readDouble(), b.readDouble(),
                b.readBoolean(), b.readVarInt(), b.readBoolean(), b.readDouble(), b.readBoolean(),
                b.readUtf(), b.readBoolean(),
                b.readVarInt(), b.readBoolean(), b.readDouble(), b.readBoolean(), b.readBoolean(),
                b.readBoolean(), b.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * enqueueWork runs the update on the receiving side's main thread instead of the network
         * thread that decoded the packet.
         */
        public static void handle(SyncConfigPacket m, IPayloadContext context) {
            context.enqueueWork(() ->
                Config.applyRemote(m.bounceSpeed, m.maxHeight, m.minHeight, m.playMusic,
                    m.musicDistance, m.rotate, m.rotateSpeed, m.showLyrics, m.musicName, m.musicLoop,
                    m.rangeRadius, m.orbit, m.orbitSpeed, m.affectBlocks, m.blockOrbit, m.viewShake,
                    m.viewShakeMax)
            );
        }
    }

    @EventBusSubscriber(modid = "friendwinememe")
    public static class ServerHandler {
        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) {
                MinecraftServer srv = sp.getServer();
                // Only dedicated servers send the packet; an integrated server runs in the same
                // JVM as its host client and reads the same Config statics. Values are re-read at
                // each login, so file edits reach players who join later.
                if (srv != null && srv.isDedicatedServer()) {
                    readServerValues();
                    PacketDistributor.sendToPlayer(sp, build());
                }
            }
        }
    }

    @EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
    public static class ClientHandler {
        /**
         * Clearing on logout keeps a previous server's values from applying in the next world or
         * server joined.
         */
        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            Config.clearRemote();
        }
    }
}
