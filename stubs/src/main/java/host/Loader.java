// Part of the stand-in host (not NeoForge's code): loads the mod the way the mod loader does.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Finds the @Mod class beside META-INF/neoforge.mods.toml, registers the mod's
 * @EventBusSubscriber classes, constructs the mod with its bus and container, then fires
 * registration, payload registration, config loading, client setup, particle providers and command
 * registration, in that order.
 */
public final class Loader {
    private Loader() {}

    public static Game boot(Path gameDir, Dist dist) {
        try {
            VanillaEntities.bootstrap();
            URL toml = Loader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
            String modId = readModId(toml);
            List<Class<?>> classes = classesBeside(toml);
            Class<?> modClass = classes.stream()
                    .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml));

            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId);
            ModList.get().add(container);
            Game game = new Game(gameDir, dist, container);
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                    registerSubscriber(type, modBus);
                    game.subscribers.add(type);
                }
            }
            construct(modClass, modBus, container, dist);

            for (Registry<?> registry : BuiltInRegistries.REGISTRIES) modBus.post(new RegisterEvent(registry));
            modBus.post(new RegisterPayloadHandlersEvent(game.payloads));
            for (var config : container.getConfigs().entrySet()) {
                if (config.getKey() == ModConfig.Type.CLIENT && dist != Dist.CLIENT) continue;
                config.getValue().load(configFile(gameDir, modId, config.getKey()));
            }
            if (dist == Dist.CLIENT) {
                // Client setup comes with no common setup event before it, unlike NeoForge, which
                // posts FMLCommonSetupEvent on both sides first.
                modBus.post(new FMLClientSetupEvent());
                modBus.post(new RegisterParticleProvidersEvent(game.minecraft.particleEngine));
            }
            // Commands are registered once, at boot, unlike NeoForge, which posts this event when
            // a server starts and again on each data pack reload.
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(game.commands));
            game.startWorld(0L);
            return game;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    /** serverconfig/<id>-server.toml for the server, config/<id>-client.toml for the client. */
    public static Path configFile(Path gameDir, String modId, ModConfig.Type type) {
        // Every type but SERVER, COMMON included, gets the -client.toml name here, unlike
        // NeoForge, which names common files <id>-common.toml and keeps server configs in each
        // world's serverconfig folder rather than the game folder.
        return type == ModConfig.Type.SERVER ? gameDir.resolve("serverconfig/" + modId + "-server.toml")
                : gameDir.resolve("config/" + modId + "-client.toml");
    }

    public static void reloadConfigs(Game game) {
        ModContainer container = game.container;
        for (var config : container.getConfigs().entrySet()) {
            ModConfigSpec spec = config.getValue();
            if (spec.isLoaded()) spec.load(configFile(game.gameDir, container.getModId(), config.getKey()));
        }
    }

    private static String readModId(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            Config file = new TomlParser().parse(in);
            List<Config> mods = file.get("mods");
            if (mods == null || mods.isEmpty()) throw new IllegalStateException(toml + " lists no [[mods]]");
            return mods.get(0).get("modId");
        }
    }

    /** The classes of the jar or folder that holds the mods.toml, loaded without running them. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException, ReflectiveOperationException {
        URI uri = URI.create(toml.toString());
        Path root;
        FileSystem jar = null;
        if ("jar".equals(uri.getScheme())) {
            jar = FileSystems.newFileSystem(uri, new HashMap<>());
            root = jar.getPath("/");
        } else {
            root = Path.of(uri).getParent().getParent();
        }
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Loader.class.getClassLoader()));
            }
        } finally {
            if (jar != null) jar.close();
        }
        return classes;
    }

    /** Each static @SubscribeEvent method goes to the mod bus for a mod-bus event and to the game bus otherwise. */
    @SuppressWarnings("unchecked")
    private static void registerSubscriber(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException(method + " must be static and take one event");
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (ReflectiveOperationException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e);
        }
    }

    /** The mod's constructor may take its bus, its container and the side, in any order. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) throws ReflectiveOperationException {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> param = constructor.getParameterTypes()[i];
                if (param == IEventBus.class) args[i] = modBus;
                else if (param == ModContainer.class) args[i] = container;
                else if (param == Dist.class) args[i] = dist;
                else fits = false;
            }
            if (fits) {
                constructor.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException(modClass + " has no constructor taking its bus, container or side");
    }
}
