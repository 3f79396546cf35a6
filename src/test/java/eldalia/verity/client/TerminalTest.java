/*
 * Drives the client's screens through the host terminal: each line goes to Host.run, and the
 * printed screen text is asserted. Before each test, the shared host is started if needed and any
 * open screen is closed, so each test begins in the world view. Config values and the Ollama setup
 * jobs are global and are shared with the other test classes in the same host.
 */
package eldalia.verity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;

import eldalia.verity.Host;
import eldalia.verity.VerityConfig;
import eldalia.verity.ollama.OllamaSetupManager;

/** The screens, the HUD and the key, played through the host's terminal. */
class TerminalTest {
    @BeforeEach
    void inWorld() throws Exception {
        Host.start();
        // A test may end with chat or a menu open, and that would change what later key presses
        // do.
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Reads the top-left pixel of the colour preview texture, which follows the hue set on the
     * config screen.
     */
    private static int previewPixel() {
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(VerityPreviewTexture.id()))
                .getPixels().getPixelRGBA(0, 0);
    }

    @Test
    void theConfigScreenEditsWithinLimitsAndSaves() throws Exception {
        // Typing 500 into the day field shows 100 on screen, so the field clamps to the option's
        // maximum before anything is saved.
        String screen = Host.run("mods", "set День превращения = 500", "set Цвет [HUE] = 120");
        assertTrue(screen.contains("День превращения *  100"), screen);
        assertTrue(screen.contains("Цвет [HUE] *  ██ 120 {#00FF00}"), screen);
        // Hue 120 is shown as #00FF00, and the texture reads it back as 0xFF00FF00 with full
        // alpha.
        assertEquals(0xFF00FF00, previewPixel());
        // An empty text matches every line, so this clicks the first Save button that is printed.
        Host.click("", "Save");
        assertEquals(100, VerityConfig.DAY_COUNT.get());
        assertEquals(120, VerityConfig.COLOR.get());
        assertTrue(Files.readString(Host.GAME.resolve("config/verity-common.toml")).contains("dayCount = 100"));
        // Setting the hue back to 0 marks it as the default and turns the preview white,
        // 0xFFFFFFFF.
        assertTrue(Host.run("set Цвет [HUE] = 0").contains("0 (по умолчанию)"));
        assertEquals(0xFFFFFFFF, previewPixel());
    }

    @Test
    void theSetupScreenInstallsDownloadsUsesAndDeletes() throws Exception {
        Host.ollama();
        Host.run("mods");
        Host.click("", "Локальный ИИ (Ollama)");
        // After a one-second pause, the screen offers Start when Ollama is already present and
        // Install otherwise; either path must reach the running state.
        Host.click("", Host.run("sleep 1", "screen").contains("Start Ollama") ? "Start Ollama" : "Install Ollama");
        Host.waitFor("is running");
        Host.click("llama3.2:3b", "Download");
        Host.waitFor("llama3.2:3b  (current)");
        Host.click("granite4:micro", "Download");
        Host.waitFor("granite4:micro  (current)");
        Host.click("llama3.2:3b", "Use");
        // Use only selects the model; it counts as loaded once the server's /api/ps lists it, so
        // this polls for up to a minute.
        assertTrue(Host.eventually(() -> Host.loaded().contains("\"llama3.2:3b\"")), Host.loaded());
        String config = Host.click("", "Done");
        assertTrue(config.contains("Модель ИИ  llama3.2:3b") && config.contains("Провайдер ИИ  OLLAMA"), config);

        Host.click("", "Локальный ИИ (Ollama)");
        Host.waitFor("llama3.2:3b  (current)");
        // The first Delete opens a confirmation, and the second Delete click confirms it.
        assertTrue(Host.click("llama3.2:3b", "Delete").contains("Delete llama3.2:3b?"));
        Host.click("", "Delete");
        Host.waitFor("llama3.2:3b deleted");
        // Deleting the selected model clears the AI model setting.
        assertEquals("", VerityConfig.AI_MODEL.get());
        Host.click("", "Remove Ollama");
        Host.click("", "Remove Ollama and delete all models");
        Host.waitFor("Ollama removed");
    }

    @Test
    void theHudShowsTheJobAndTheKeyHidesAndShowsIt() throws Exception {
        Host.ollama();
        // A tag the server rejects gives a quick failed job whose line stays on the HUD.
        OllamaSetupManager.downloadModel("no/such::tag");
        Host.await();
        assertTrue(Host.run("screen").contains("Downloading no/such::tag failed  [O] hide"));
        // Pressing O in the world hides the HUD line and announces this on the action bar.
        assertTrue(Host.run("key o").contains("[action bar] Ollama download progress hidden - press O to show it again"));
        assertFalse(Host.run("screen").contains("failed"));

        // With chat open, and then with the mods screen open, O must not toggle the HUD.
        Minecraft.getInstance().setScreen(new ChatScreen(""));
        assertFalse(Host.run("key o").contains("[action bar]"));
        assertFalse(Host.run("mods", "key o").contains("[action bar]"));
        Host.click("", "Локальный ИИ (Ollama)");
        // On the Ollama setup screen, O does toggle; that screen shows no [O] hide hint itself,
        // and leaving it with Esc shows the HUD line again.
        assertTrue(Host.run("key o").contains("progress shown"));
        assertFalse(Host.run("screen").contains("[O] hide"));
        assertTrue(Host.run("esc").contains("Downloading no/such::tag failed  [O] hide"));

        // Removes Ollama and all models so later tests start without an install.
        OllamaSetupManager.uninstallOllama(true);
        Host.await();
    }
}
