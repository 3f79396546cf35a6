/*
 * Asks how to remove the Ollama copy Verity installed: keeping the models, deleting them too, or
 * cancelling. Either remove button passes its choice to the callback, with true meaning delete the
 * models, and then returns to the parent screen. Cancel and Escape return without calling the
 * callback.
 */
package eldalia.verity.client.gui;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import eldalia.verity.ollama.OllamaRuntime;

/** Asks whether to remove Ollama, and whether to keep the downloaded models. */
public class OllamaUninstallScreen extends Screen {

    private final Screen parent;
    /**
     * Receives true for "delete all models" and false for "keep models", once per button press.
     */
    private final Consumer<Boolean> onConfirm;
    /**
     * Replaced in init, because wrapping needs the screen width.
     */
    private MultiLineLabel message = MultiLineLabel.EMPTY;

    public OllamaUninstallScreen(Screen parent, Consumer<Boolean> onConfirm) {
        super(Component.literal("Remove Ollama?"));
        this.parent = parent;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void init() {
        // The text is wrapped 50 pixels narrower than the screen and rebuilt on each init, so a
        // resize wraps it again.
        this.message = MultiLineLabel.create(this.font,
                Component.literal("This deletes the copy of Ollama that Verity installed in "
                        + OllamaRuntime.managedDir() + ". Your models are stored separately and are "
                        + "shared with any other Ollama on this computer. Verity can download Ollama "
                        + "again whenever you pick a local model."),
                this.width - 50);

        int x = this.width / 2 - 125;
        // On short screens the buttons move up so the third one ends 8 pixels above the bottom:
        // y+48+20 = height-8.
        int y = Math.min(this.height - 76, 110);
        this.addRenderableWidget(Button.builder(Component.literal("Remove Ollama, keep models"),
                        b -> choose(false))
                .bounds(x, y, 250, 20).build());
        this.addRenderableWidget(Button.builder(
                        Component.literal("Remove Ollama and delete all models").withStyle(ChatFormatting.RED),
                        b -> choose(true))
                .bounds(x, y + 24, 250, 20).build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(x, y + 48, 250, 20).build());
    }

    private void choose(boolean deleteModels) {
        // The callback runs before the parent screen is shown again.
        this.onConfirm.accept(deleteModels);
        onClose();
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx);
        gfx.drawCenteredString(this.font, this.title, this.width / 2, 40, 0xFFFFFF);
        // The message starts at y=60, just below the title at y=40.
        this.message.renderCentered(gfx, this.width / 2, 60);
        super.render(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }
}
