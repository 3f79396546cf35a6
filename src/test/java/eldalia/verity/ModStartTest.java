/*
 * Boots the shared game host and checks that mod startup registered everything: the common config
 * file with its default entries, both entity types, the verityface command, the progress key, the
 * HUD overlay, both entity renderers and the config screen. It only reads state and changes
 * nothing.
 */
package eldalia.verity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import eldalia.verity.client.KeybindRegistry;
import eldalia.verity.client.gui.OllamaProgressHud;
import eldalia.verity.entity.ModEntities;

class ModStartTest {
    @Test
    void hostLoadsTheWholeMod() throws Exception {
        Host.start();
        // The config file is written to the host's game folder during startup, so reading it also
        // proves the config was registered and saved.
        String config = Files.readString(Host.GAME.resolve("config/verity-common.toml"));
        // Entries that no other test changes.
        for (String entry : new String[] {"canCrash = true", "requireVerity = false", "ttsProvider = \"NATIVE\"",
                "voice = \"DANIEL\"", "kokoroVoice = \"am_fenrir\"", "sttProvider = \"GROQ\"", "verityCustomName = \"Verity\""}) {
            assertTrue(config.contains(entry), entry + " in\n" + config);
        }
        // Counts lines holding " = ", that is, assignments in the TOML, so adding or removing a
        // config option changes this expected 27.
        assertEquals(27, config.lines().filter(line -> line.contains(" = ")).count());
        assertEquals(ModEntities.VERITY_ENTITY.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("verity:verity")));
        assertEquals(ModEntities.VERITY_DEMON_ENTITY.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("verity:verity_demon")));
        // The terminal's tab line completes /verity, so seeing verityface among the suggestions
        // shows the command reached the dispatcher.
        assertTrue(Host.run("tab /verity").contains("verityface"));
        Minecraft minecraft = Minecraft.getInstance();
        assertTrue(minecraft.options.keyMappings.contains(KeybindRegistry.TOGGLE_OLLAMA_PROGRESS));
        assertTrue(minecraft.gui.overlays.containsValue(OllamaProgressHud.HUD));
        assertTrue(minecraft.entityRenderers.containsKey(ModEntities.VERITY_ENTITY.get()));
        assertTrue(minecraft.entityRenderers.containsKey(ModEntities.VERITY_DEMON_ENTITY.get()));
        assertTrue(MinecraftForge.CONFIG_SCREENS.containsKey(Verity.MODID));
    }
}
