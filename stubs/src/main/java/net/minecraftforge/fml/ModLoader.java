// Stand-in for Forge's mod loader (FML) in the host: finds each mod on the classpath by its
// META-INF/mods.toml, constructs its @Mod class, registers its @Mod.EventBusSubscriber classes,
// fills the registries, loads the configs and posts the client events in Forge's order.
package net.minecraftforge.fml;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    /** Loads every mod for the client whose game directory is gameDir. */
    public static void load(Minecraft minecraft, Path gameDir) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Config toml;
            try (InputStreamReader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            List<Config> mods = toml.get("mods");
            ModLoadingContext.get().setActiveNamespace(mods.get(0).get("modId"));
            List<Class<?>> classes = classesBeside(modsToml.toURI(), loader);
            for (Class<?> type : classes) {
                // Constructs every @Mod class found, whatever its value, under the first mods
                // entry's id; Forge builds only the class whose @Mod value matches a listed mod
                // id.
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Ignores the annotation's modid attribute, which Forge checks against the mod.
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
        modBus.post(new RegisterEvent());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // Puts every config type under the game's config folder; Forge keeps server configs
            // per world.
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            Files.createDirectories(file.getParent());
            config.getSpec().load(file);
        }
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterGuiOverlaysEvent(minecraft.gui.overlays));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(minecraft.entityRenderers));
        modBus.post(new ModelEvent.ModifyBakingResult());
    }

    /** The classes in the folder or jar that holds META-INF/mods.toml. */
    private static List<Class<?>> classesBeside(URI modsToml, ClassLoader loader) throws Exception {
        if (modsToml.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(modsToml, Map.of());
            } catch (java.nio.file.FileSystemAlreadyExistsException ignored) {
                // Opened by an earlier look.
            }
        }
        Path root = Path.of(modsToml).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                if (!name.endsWith("module-info.class")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        return classes;
    }
}
