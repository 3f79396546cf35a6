package eldalia.verity.event;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.Verity;
import eldalia.verity.client.KeybindRegistry;
import eldalia.verity.client.gui.OllamaProgressHud;
import eldalia.verity.entity.ModEntities;

/**
 * Client registrations on the mod bus. registerRenderers and onModifyBakingResult are added as
 * listeners by {@link eldalia.verity.VerityConfigUI#onClientSetup}, so they carry no
 * {@code @SubscribeEvent}.
 */
@Mod.EventBusSubscriber(modid = Verity.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModBusClientSetup {

    /** Both entities are drawn by the game itself, so their renderers draw nothing. */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.VERITY_ENTITY.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.VERITY_DEMON_ENTITY.get(), NoopRenderer::new);
    }

    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // No baked model of the mod needs changing.
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeybindRegistry.TOGGLE_OLLAMA_PROGRESS);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("ollama_progress", OllamaProgressHud.HUD);
    }
}
