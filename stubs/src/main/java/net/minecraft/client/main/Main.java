// Stand-in for the game's start (NeoForge's loader with Minecraft's client and its integrated or dedicated server): loads the mod, ticks, draws frames and runs typed chat lines.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.file.FileWatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Drives the whole game from standard input instead of parsing launch options like Minecraft's
 * Main: boot loads the mod, type runs each line, and tick advances entities, events and one
 * recorded frame.
 */
public class Main {
    private static final int FULL_BRIGHT = 0xF000F0;
    public static IEventBus modBus;
    public static MinecraftServer server;
    public static ServerPlayer player;
    public static final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /** What the last frame drew, and the camera pitch it ended with. */
    public static MultiBufferSource lastFrame;
    public static float cameraPitch;
    private static final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private static final List<JsonObject> recipes = new ArrayList<>();

    /** Starts the game, then runs each typed line and ticks 20 times a second until the input ends. "--dedicated" makes the server dedicated. */
    public static void main(String[] args) throws Exception {
        boot(List.of(args).contains("--dedicated"));
        BlockingQueue<Optional<String>> typed = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(Optional.of(line));
            } catch (Exception ignored) {
            }
            typed.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (Optional<String> line; (line = typed.poll()) != null; ) {
                if (line.isEmpty()) {
                    shutdown();
                    return;
                }
                type(line.get());
            }
            tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Loads the mod as NeoForge does, starts the client and the server, and logs the player in. */
    public static void boot(boolean dedicated) throws Exception {
        Object[] bootstrap = {Blocks.AIR, Items.SUGAR, EntityType.PIG, BlockEntityType.CHEST};
        Minecraft client = new Minecraft();
        modBus = BusBuilder.builder().build();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            if (url.getProtocol().equals("jar")) {
                try {
                    FileSystems.newFileSystem(url.toURI(), Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            Path root = Path.of(url.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (name.startsWith("data/") && name.contains("/recipe/") && name.endsWith(".json")) {
                        recipes.add(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                    if (!name.endsWith(".class") || !new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/")) continue;
                    Class<?> c = Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), false, Main.class.getClassLoader());
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null) {
                        Language.load(mod.value());
                        // Only a public (IEventBus, ModContainer) constructor is found, while
                        // NeoForge also accepts other parameter sets such as one with Dist, or
                        // none.
                        c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
                    }
                    EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) subscribers.add(c);
                }
            }
        }
        for (Class<?> c : subscribers) {
            modBus.register(c);
            NeoForge.EVENT_BUS.register(c);
        }
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientReloadListenersEvent());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        server = new MinecraftServer(dedicated);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        player = new ServerPlayer(server, server.overworld());
        player.permissionLevel = 4;
        player.moveTo(0.5, 1, 0.5);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        // Client and server share this one level, unlike the game, where the client keeps its own.
        client.level = server.overworld();
        client.player = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs a line typed in chat: "/..." is a command, on the client's dispatcher when it has it, else on the server's; other text is said in chat. Returns the command's result, 0 when it was refused. */
    public static int type(String line) {
        if (!line.startsWith("/")) {
            // The sender is always named Player and the line goes out as a system message, not
            // through the server's chat.
            player.sendSystemMessage(Component.literal("<Player> " + line));
            return 0;
        }
        String command = line.substring(1);
        boolean onClient = clientCommands.getRoot().getChild(command.split(" ")[0]) != null;
        try {
            return (onClient ? clientCommands : server.getCommands().getDispatcher()).execute(command, new CommandSourceStack(player, onClient ? null : server));
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** One game tick: every entity ticks, then the server and client tick events, then one frame. */
    public static void tick() {
        List<Entity> ticking = new ArrayList<>();
        server.overworld().getAllEntities().forEach(ticking::add);
        for (Entity e : ticking) {
            if (!e.isRemoved()) e.tick();
        }
        // Only the Post phases are posted, and one frame follows each tick, whereas the game also
        // posts the Pre phases and draws frames between ticks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        frame();
    }

    /** Draws each living entity between RenderLivingEvent.Pre and Post and each other entity with its registered renderer, then sets up the camera and the HUD. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void frame() {
        MultiBufferSource buffer = new MultiBufferSource();
        for (Entity e : server.overworld().getAllEntities()) {
            PoseStack pose = new PoseStack();
            EntityRenderer renderer = renderers.get(e.getType());
            // Living entities are only recorded between the two events, not drawn by a renderer;
            // others get partial tick 0 and full brightness.
            if (e instanceof LivingEntity living) {
                NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, pose));
                buffer.draw("living " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + e.getId(), pose);
                NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, pose));
            } else if (renderer != null) {
                renderer.render(e, e.getYRot(), 0, pose, buffer, FULL_BRIGHT);
            }
            if (!pose.clear()) throw new IllegalStateException("Pose stack not balanced after drawing entity " + e.getId());
        }
        cameraPitch = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(player.getXRot())).getPitch();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post());
        lastFrame = buffer;
    }

    /** Crafts from a grid with the loaded shapeless recipes, as taking the result from a crafting table does: posts ItemCraftedEvent, uses up one of each input and returns the result (EMPTY when nothing matches). */
    public static ItemStack craft(ItemStack... grid) {
        List<String> have = Arrays.stream(grid).filter(s -> !s.isEmpty()).map(s -> String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem()))).sorted().toList();
        for (JsonObject recipe : recipes) {
            // Only shapeless recipes whose ingredients each name one item match, by sorted item
            // ids against the non-empty grid, so tags and shaped recipes never do.
            if (!recipe.get("type").getAsString().equals("minecraft:crafting_shapeless")) continue;
            List<String> need = recipe.getAsJsonArray("ingredients").asList().stream().map(i -> i.getAsJsonObject().get("item").getAsString()).sorted().toList();
            if (!need.equals(have)) continue;
            JsonObject result = recipe.getAsJsonObject("result");
            ItemStack crafted = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(result.get("id").getAsString())),
                    result.has("count") ? result.get("count").getAsInt() : 1);
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, new SimpleContainer(grid)));
            // No crafting remainders are handed back: each grid stack just loses one.
            for (ItemStack input : grid) input.shrink(1);
            return crafted;
        }
        return ItemStack.EMPTY;
    }

    /** Stops the server, logs the client out, shuts the game down and stops watching the config files. */
    public static void shutdown() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        FileWatcher.defaultInstance().stop();
    }
}
