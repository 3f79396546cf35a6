/*
 * Forge entry point for the mod: Forge builds it once during loading, and its constructor is where
 * every registry, config and event hook of the mod is attached.
 */
package eldalia.verity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import eldalia.verity.command.VerityFaceCommand;
import eldalia.verity.entity.ModEntities;

@Mod(Verity.MODID)
public class Verity {
    public static final String MODID = "verity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Registers the entity types on the mod bus, the config as COMMON, and the /verityface
     * command on the Forge bus.
     */
    public Verity() {
        // Without this the deferred register never sees the mod bus's registry events, so the
        // objects in ModEntities would never be filled.
        ModEntities.ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, VerityConfig.SPEC);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    /**
     * Runs each time Forge builds a command tree, adding the command to every new dispatcher.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        VerityFaceCommand.register(event.getDispatcher());
    }
}
