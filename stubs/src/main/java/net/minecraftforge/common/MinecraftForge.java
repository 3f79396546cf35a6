// Stand-in for Forge's MinecraftForge: the game's event bus, and the mods list's config screens.
package net.minecraftforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
    /** The config screen factory of each mod, by mod id, as the mods list opens them. */
    public static final Map<String, BiFunction<Minecraft, Screen, Screen>> CONFIG_SCREENS = new LinkedHashMap<>();

    private MinecraftForge() {}

    /** Gives the mod being loaded a config button in the mods list. */
    public static void registerConfigScreen(BiFunction<Minecraft, Screen, Screen> factory) {
        CONFIG_SCREENS.put(ModLoadingContext.get().getActiveNamespace(), factory);
    }
}
