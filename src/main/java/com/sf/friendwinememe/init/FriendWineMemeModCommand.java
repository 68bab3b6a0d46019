/*
 * Registers the mod's operator command tree under /friendwinememe when the server builds its
 * command dispatcher. The subcommands print help, inspect the targeted block, list or select
 * music, stop all effects, give the timed item, apply the effect to the caller, or read and change
 * one config value each. Every change to config runs the same sequence: set the value, save the
 * spec, call ConfigSync.readServerValues, then push the values to clients with
 * ConfigSync.syncToAll, but only on a dedicated server. The generic query and set helpers hold
 * that sequence for the plain settings; reload and musicSelect repeat it inline.
 */
package com.sf.friendwinememe.init;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.ConfigSync;
import com.sf.friendwinememe.entity.BlockDisguiseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "friendwinememe")
public class FriendWineMemeModCommand {

    /**
     * Permission level 2 is required by every subcommand except help, so non-operators can list
     * the help text but cannot change or trigger anything.
     */
    private static final Predicate<CommandSourceStack> OP = src -> src.hasPermission(2);

    /**
     * Help prints these keys in this order, one chat line each, after the header; a new subcommand
     * shows up in help only once its translation key is added here.
     */
    private static final String[] HELP_KEYS = {
            "command.friendwinememe.help.playershake",
            "command.friendwinememe.help.playerlyrics",
            "command.friendwinememe.help.reload",
            "command.friendwinememe.help.stopall",
            "command.friendwinememe.help.give",
            "command.friendwinememe.help.inspect",
            "command.friendwinememe.help.musiclist",
            "command.friendwinememe.help.musicselect",
            "command.friendwinememe.help.bounce",
            "command.friendwinememe.help.maxheight",
            "command.friendwinememe.help.minheight",
            "command.friendwinememe.help.music",
            "command.friendwinememe.help.distance",
            "command.friendwinememe.help.rotate",
            "command.friendwinememe.help.rotatespeed",
            "command.friendwinememe.help.lyrics",
            "command.friendwinememe.help.musicloop",
            "command.friendwinememe.help.rangeradius",
            "command.friendwinememe.help.orbit",
            "command.friendwinememe.help.orbitspeed",
            "command.friendwinememe.help.affectblocks",
            "command.friendwinememe.help.blockorbit",
            "command.friendwinememe.help.viewshake",
            "command.friendwinememe.help.viewshakemax",
            "command.friendwinememe.help.giveeffectself"
    };

    /**
     * Builds the whole tree in one register call; each setting subcommand has two branches: with
     * no argument it calls query, with an argument it calls set.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The dispatcher is only used for the single register call below.
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // Argument ranges are checked by Brigadier while parsing, so an out-of-range value (bounce
        // 12, say, against the 0.1 to 10.0 range) is rejected before any executes lambda runs and
        // never reaches the config.
        d.register(
                Commands.literal("friendwinememe")

                        .then(Commands.literal("help")
                                .executes(ctx -> {
                                    // The false flag sends these lines only to the caller and does
                                    // not echo them to other operators.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("command.friendwinememe.help.header"), false);
                                    // Each key gets its own translatable component, so clients
                                    // render every line in their own language.
                                    for (String key : HELP_KEYS) {
                                        ctx.getSource().sendSuccess(
                                                () -> Component.translatable(key), false);
                                    }
                                    // Returning 1 reports one successful execution to the command
                                    // system.
                                    return 1;
                                }))

                        .then(Commands.literal("reload")
                                .requires(OP)
                                .executes(ctx -> {
                                    // The spec is saved before readServerValues so that the values
                                    // read afterwards match what was just written to disk.
                                    Config.SPEC.save();
                                    // Reload does not change any value itself; it saves and
                                    // re-reads whatever the config currently holds.
                                    ConfigSync.readServerValues();
                                    // getServer can be null here, so the sync step below checks it
                                    // first.
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // On an integrated server no sync packet is sent; only a
                                    // dedicated server pushes values to connected clients.
                                    if (server != null && server.isDedicatedServer()) {
                                        ConfigSync.syncToAll(server);
                                    }
                                    // The true flag also broadcasts the reload notice to other
                                    // operators.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("command.friendwinememe.reload"), true);
                                    return 1;
                                }))

                        .then(Commands.literal("stopAll")
                                .requires(OP)
                                .executes(ctx -> {
                                    // If the server is null, no entities are restored and count
                                    // stays 0, but the stop packet below is still sent.
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // Counts restored disguise entities across all levels for the
                                    // reply message.
                                    int count = 0;
                                    if (server != null) {
                                        // Every loaded dimension is scanned, not only the caller's
                                        // level.
                                        for (ServerLevel lvl : server.getAllLevels()) {
                                            // Matches are gathered into a separate list first, so
                                            // restore is only called after the scan over the
                                            // level's entity collection has finished.
                                            List<BlockDisguiseEntity> list = new ArrayList<>();
                                            // The scan walks every entity in the level and keeps
                                            // only BlockDisguiseEntity instances.
                                            for (Entity e : lvl.getEntities().getAll()) {
                                                if (e instanceof BlockDisguiseEntity bde) list.add(bde);
                                            }
                                            for (BlockDisguiseEntity bde : list) {
                                                // Each collected entity is restored once and
                                                // counted; two levels with 3 and 2 disguises give a
                                                // count of 5.
                                                bde.restore();
                                                count++;
                                            }
                                        }
                                    }
                                    // The stop packet goes to every connected player regardless of
                                    // how many entities were found, including when the count is 0.
                                    PacketDistributor.sendToAllPlayers(new FriendWineMemeModNetwork.StopAllEffectPacket());
                                    // The lambda passed to sendSuccess needs an effectively final
                                    // copy of the mutable counter.
                                    int c = count;
                                    // The reply reports the total restored count and is broadcast
                                    // to operators.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("command.friendwinememe.stopall", c), true);
                                    return 1;
                                }))

                        .then(Commands.literal("give")
                                .requires(OP)
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 999999))
                                        .executes(ctx -> {
                                            // The parser already limits seconds to 0 through
                                            // 999999, so no further range check is made here.
                                            int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                                            // Throws a command error when the source is not a
                                            // player, such as the server console, so give only
                                            // works for players.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // A fresh single item is created on every call; the
                                            // duration travels with the stack rather than with the
                                            // player.
                                            ItemStack stack = new ItemStack(FriendWineMemeModItem.TRANSPARENCY_MODE.get());
                                            // The duration is stored in a new tag under its own
                                            // key and attached as the stack's custom data
                                            // component.
                                            CompoundTag tag = new CompoundTag();
                                            tag.putInt("FriendWineMemeDurationSeconds", sec);
                                            stack.set(DataComponents.CUSTOM_DATA,
                                                    CustomData.of(tag));
                                            // When the inventory has no room, the stack is dropped
                                            // into the world from the player instead of being
                                            // lost.
                                            if (!player.getInventory().add(stack)) player.drop(stack, false);
                                            // The reply echoes the requested seconds and is
                                            // broadcast to operators.
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.translatable("command.friendwinememe.give", sec), true);
                                            return 1;
                                        })))

                        .then(Commands.literal("inspect")
                                .requires(OP)
                                .executes(ctx -> {
                                    // Like give, this fails with a command error when run from a
                                    // non-player source.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The ray trace and all block lookups use the player's own
                                    // level.
                                    ServerLevel level = player.serverLevel();
                                    // Reach is a fixed 5 blocks along the look direction.
                                    double reach = 5.0d;
                                    // The ray starts at the eyes; with the eye at (0, 65.62, 0)
                                    // looking straight along +X, end becomes (5, 65.62, 0).
                                    Vec3 eye = player.getEyePosition();
                                    // Partial tick 1.0 takes the view vector at the current tick's
                                    // rotation.
                                    Vec3 look = player.getViewVector(1.0F);
                                    Vec3 end = eye.add(look.scale(reach));
                                    // OUTLINE clips against block outline shapes and Fluid.NONE
                                    // lets the ray pass through water and lava, so the first solid
                                    // outline within reach is hit.
                                    BlockHitResult hit = level.clip(new ClipContext(
                                            eye, end,
                                            ClipContext.Block.OUTLINE,
                                            ClipContext.Fluid.NONE,
                                            player));
                                    // A miss sends a message and returns 0, so the command counts
                                    // as not successful.
                                    if (hit.getType() == HitResult.Type.MISS) {
                                        ctx.getSource().sendSuccess(
                                                () -> Component.translatable("command.friendwinememe.inspect.miss"), false);
                                        // Nothing else is printed when no block lies within the 5
                                        // blocks.
                                        return 0;
                                    }
                                    // The hit position is the block that was struck, not the air
                                    // block in front of its face.
                                    BlockPos pos = hit.getBlockPos();
                                    // State and block entity are read fresh from the level at that
                                    // position.
                                    BlockState state = level.getBlockState(pos);
                                    // Null for blocks without a block entity; the lines below
                                    // depend on that check.
                                    BlockEntity be = level.getBlockEntity(pos);

                                    // The section-sign codes colour the label green and the value
                                    // white in chat.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aBlock: §f" + pos), false);
                                    // Only the block's registry id is printed, not the full state
                                    // with its properties.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aState: §f" + BuiltInRegistries.BLOCK.getKey(state.getBlock())), false);
                                    // Prints the literal text null when there is no block entity.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aBlockEntity: §f" + (be != null ? be.getType() : "null")), false);

                                    // NBT output is only produced for blocks that carry a block
                                    // entity.
                                    if (be != null) {
                                        // saveWithoutMetadata leaves out the id, so the registry
                                        // id is looked up and put back into the tag.
                                        CompoundTag nbt = be.saveWithoutMetadata(level.registryAccess());
                                        // The registry key can be null for an unregistered type,
                                        // in which case no id is written.
                                        ResourceLocation typeId =
                                                BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
                                        // Adding id makes the printed tag look like a full block
                                        // entity save.
                                        if (typeId != null) nbt.putString("id", typeId.toString());
                                        // Prints the type id, or null when it was not found.
                                        ctx.getSource().sendSuccess(() -> Component.literal("§aType id: §f" + typeId), false);
                                        // Key set first, so the layout is readable before the
                                        // full, possibly long, tag dump.
                                        ctx.getSource().sendSuccess(() -> Component.literal("§aNBT keys: §f" + nbt.getAllKeys()), false);
                                        // Whole tag printed as one chat line.
                                        ctx.getSource().sendSuccess(() -> Component.literal("§aNBT: §f" + nbt), false);
                                    }
                                    // Returns 1 whether or not a block entity was found.
                                    return 1;
                                }))

                        .then(Commands.literal("musicList")
                                .requires(OP)
                                .executes(ctx -> {
                                    // Names are joined with a comma and space; an empty registry
                                    // yields an empty list string.
                                    StringJoiner joiner = new StringJoiner(", ");
                                    // Order follows whatever names() iterates in.
                                    for (String name : FriendWineMemeModMainMusicRegistry.names()) joiner.add(name);
                                    String list = joiner.toString();
                                    // Sent only to the caller, not broadcast.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("command.friendwinememe.musiclist", list), false);
                                    return 1;
                                }))

                        .then(Commands.literal("musicSelect")
                                .requires(OP)
                                .executes(ctx -> query(Config.MUSIC_NAME, "musicName", ctx.getSource()))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Suggestions come from the same registry names that
                                            // musicList prints.
                                            for (String name : FriendWineMemeModMainMusicRegistry.names()) {
                                                // Only names starting with the text typed so far are
                                                // offered; with nothing typed, every name matches.
                                                if (name.startsWith(builder.getRemaining())) {
                                                    builder.suggest(name);
                                                }
                                            }
                                            // The future completes with the names gathered above.
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                    // word() accepts a single unquoted token, so a name containing
                                    // spaces cannot be entered here.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // Unknown names leave the config untouched and return 0; the
                                    // message goes out through sendSuccess, not as a command
                                    // error.
                                    if (!FriendWineMemeModMainMusicRegistry.MUSIC.containsKey(name)) {
                                        ctx.getSource().sendSuccess(
                                                () -> Component.translatable("command.friendwinememe.musicselect.unknown", name), false);
                                        return 0;
                                    }
                                    // After validation this repeats the set helper's save, read
                                    // and sync sequence inline.
                                    Config.MUSIC_NAME.set(name);
                                    // Saved before readServerValues so the re-read picks up the
                                    // new name.
                                    Config.SPEC.save();
                                    // Runs on every server type; only the sync step is limited
                                    // below.
                                    ConfigSync.readServerValues();
                                    // Null-checked before deciding whether to sync.
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // Only a dedicated server sends the updated values to clients.
                                    if (server != null && server.isDedicatedServer()) {
                                        ConfigSync.syncToAll(server);
                                    }
                                    // Confirmation is broadcast to operators with the chosen name.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("command.friendwinememe.musicselect", name), true);
                                    // Returns 1 only when a known name was stored.
                                    return 1;
                                })))

                        .then(Commands.literal("bounce")
                                .requires(OP)
                                .executes(ctx -> query(Config.BOUNCE_SPEED, "bounceSpeed", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.1, 10.0))
                                        .executes(ctx -> set(Config.BOUNCE_SPEED,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "bounceSpeed", ctx.getSource()))))

                        .then(Commands.literal("maxHeight")
                                .requires(OP)
                                .executes(ctx -> query(Config.MAX_HEIGHT, "maxHeight", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 3.0))
                                        .executes(ctx -> set(Config.MAX_HEIGHT,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "maxHeight", ctx.getSource()))))

                        .then(Commands.literal("minHeight")
                                .requires(OP)
                                .executes(ctx -> query(Config.MIN_HEIGHT, "minHeight", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                                        .executes(ctx -> set(Config.MIN_HEIGHT,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "minHeight", ctx.getSource()))))

                        .then(Commands.literal("music")
                                .requires(OP)
                                .executes(ctx -> query(Config.PLAY_MUSIC, "playMusic", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.PLAY_MUSIC,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "playMusic", ctx.getSource()))))

                        .then(Commands.literal("distance")
                                .requires(OP)
                                .executes(ctx -> query(Config.MUSIC_DISTANCE, "musicDistance", ctx.getSource()))
                                .then(Commands.argument("value", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> set(Config.MUSIC_DISTANCE,
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                "musicDistance", ctx.getSource()))))

                        .then(Commands.literal("rotate")
                                .requires(OP)
                                .executes(ctx -> query(Config.ROTATE, "rotate", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.ROTATE,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "rotate", ctx.getSource()))))

                        .then(Commands.literal("rotateSpeed")
                                .requires(OP)
                                .executes(ctx -> query(Config.ROTATE_SPEED, "rotateSpeed", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 3600.0))
                                        .executes(ctx -> set(Config.ROTATE_SPEED,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "rotateSpeed", ctx.getSource()))))

                        .then(Commands.literal("lyrics")
                                .requires(OP)
                                .executes(ctx -> query(Config.SHOW_LYRICS, "showLyrics", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.SHOW_LYRICS,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "showLyrics", ctx.getSource()))))

                        .then(Commands.literal("musicLoop")
                                .requires(OP)
                                .executes(ctx -> query(Config.MUSIC_LOOP, "musicLoop", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.MUSIC_LOOP,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "musicLoop", ctx.getSource()))))

                        .then(Commands.literal("rangeRadius")
                                .requires(OP)
                                .executes(ctx -> query(Config.RANGE_RADIUS, "rangeRadius", ctx.getSource()))
                                .then(Commands.argument("value", IntegerArgumentType.integer(1, 32))
                                        .executes(ctx -> set(Config.RANGE_RADIUS,
                                                IntegerArgumentType.getInteger(ctx, "value"),
                                                "rangeRadius", ctx.getSource()))))

                        .then(Commands.literal("orbit")
                                .requires(OP)
                                .executes(ctx -> query(Config.ORBIT, "orbit", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.ORBIT,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "orbit", ctx.getSource()))))

                        .then(Commands.literal("orbitSpeed")
                                .requires(OP)
                                .executes(ctx -> query(Config.ORBIT_SPEED, "orbitSpeed", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 3600.0))
                                        .executes(ctx -> set(Config.ORBIT_SPEED,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "orbitSpeed", ctx.getSource()))))

                        .then(Commands.literal("affectBlocks")
                                .requires(OP)
                                .executes(ctx -> query(Config.AFFECT_BLOCKS, "affectBlocks", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.AFFECT_BLOCKS,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "affectBlocks", ctx.getSource()))))

                        .then(Commands.literal("blockOrbit")
                                .requires(OP)
                                .executes(ctx -> query(Config.BLOCK_ORBIT, "blockOrbit", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.BLOCK_ORBIT,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "blockOrbit", ctx.getSource()))))

                        .then(Commands.literal("viewShake")
                                .requires(OP)
                                .executes(ctx -> query(Config.VIEW_SHAKE, "viewShake", ctx.getSource()))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> set(Config.VIEW_SHAKE,
                                                BoolArgumentType.getBool(ctx, "value"),
                                                "viewShake", ctx.getSource()))))

                        .then(Commands.literal("viewShakeMax")
                                .requires(OP)
                                .executes(ctx -> query(Config.VIEW_SHAKE_MAX, "viewShakeMax", ctx.getSource()))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 90.0))
                                        .executes(ctx -> set(Config.VIEW_SHAKE_MAX,
                                                DoubleArgumentType.getDouble(ctx, "value"),
                                                "viewShakeMax", ctx.getSource()))))

                        .then(Commands.literal("giveeffectself")
                                .requires(OP)
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 999999))
                                        .executes(ctx -> {
                                            // Only a player can receive the effect, so console use
                                            // fails here with a command error.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // Same 0 to 999999 range as give, enforced by the
                                            // parser.
                                            int sec = IntegerArgumentType.getInteger(ctx, "seconds");

                                            // 0 seconds means no time limit
                                            long durationMs = sec > 0 ? (long) sec * 1000L : -1L;
                                            // Start time is wall-clock milliseconds, stored next
                                            // to the duration so elapsed time can be measured
                                            // against it.
                                            long now = System.currentTimeMillis();

                                            // Duration in milliseconds goes into the player's
                                            // persistent data: 30 seconds becomes 30000, and 0
                                            // seconds becomes -1.
                                            player.getPersistentData().putLong("FriendWineMemeDuration", durationMs);
                                            // Start and duration are written together so the
                                            // stored pair always describes the same run.
                                            player.getPersistentData().putLong("FriendWineMemeStart", now);

                                            // Sends to everyone tracking the player and to the
                                            // player, carrying the seconds value (not
                                            // milliseconds) and 0 as its last field.
                                            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                                                    new FriendWineMemeModNetwork.TransparencyEffectPacket(player.getId(), sec, 0L));

                                            // Music is only sent when the play-music setting is
                                            // on; the transparency packet above is sent either
                                            // way.
                                            if (Config.isPlayMusic()) {
                                                // The configured music name is looked up in the
                                                // registry to get the resource location sent to
                                                // clients.
                                                ResourceLocation musicRl = FriendWineMemeModMainMusicRegistry
                                                        .get(Config.getMusicName());
                                                // The music packet carries the player's block
                                                // position, entity id and the same now timestamp
                                                // stored as the start time.
                                                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                                                        new FriendWineMemeModNetwork.PlayMusicPacket(
                                                                player.blockPosition(), player.getId(), now, musicRl));
                                            }

                                            // Confirmation reports the requested seconds and is
                                            // broadcast to operators.
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.translatable("command.friendwinememe.giveeffectself", sec), true);
                                            // Returns 1 whenever a player source was present.
                                            return 1;
                                        }))));
    }

    // --------- helpers ---------

    private static <T> int query(ModConfigSpec.ConfigValue<T> value, String key, CommandSourceStack source) {
        // Reads the live value and shows it with the given key name; String.valueOf turns a
        // boolean into true or false and a double 2.5 into 2.5.
        source.sendSuccess(
                () -> Component.translatable("command.friendwinememe.query", key, String.valueOf(value.get())),
                false);
        // Query never fails once it is reached; it always returns 1.
        return 1;
    }

    /**
     * The generic type ties the new value to the config value's type, so a Double setting only
     * accepts the double read from its argument.
     */
    private static <T> int set(ModConfigSpec.ConfigValue<T> value, T newValue, String key, CommandSourceStack source) {
        // The value is changed in memory first; save then writes it out.
        value.set(newValue);
        // Saving before readServerValues keeps the re-read values in step with the file.
        Config.SPEC.save();
        // Runs on every server type, so server-side readers see the new value right away.
        ConfigSync.readServerValues();
        // Null is possible here, so it is checked before the dedicated-server test.
        MinecraftServer server = source.getServer();
        // Integrated servers skip the sync step; only a dedicated server pushes values to all
        // clients.
        if (server != null && server.isDedicatedServer()) {
            ConfigSync.syncToAll(server);
        }
        // The broadcast message shows the key and the value as passed in, for example maxHeight
        // and 1.5.
        source.sendSuccess(
                () -> Component.translatable("command.friendwinememe.set", key, String.valueOf(newValue)),
                true);
        // Set always returns 1; range errors were already rejected during parsing.
        return 1;
    }
}
