// Stand-in for NeoForge's PacketDistributor: encodes a packet with its registered codec, decodes it and runs its handler on the in-process client.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The player is ignored: the packet goes to the single in-process client handler, not over
        // that player's connection.
        deliver(payload);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        // The handler runs once per online player, each time on the same client.
        for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) deliver(payload);
    }

    /** Every player in the entity's level tracks it here. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            if (p.level() == entity.level()) deliver(payload);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload) {
        PayloadRegistrar.Registration r = PayloadRegistrar.PLAY_TO_CLIENT.get(payload.type().id());
        if (r == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " was never registered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        r.codec().encode(buf, payload);
        Object received = r.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        r.handler().handle(received, task -> {
            task.run();
            return CompletableFuture.completedFuture(null);
        });
    }
}
