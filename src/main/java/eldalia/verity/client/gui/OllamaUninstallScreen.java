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
    private final Consumer<Boolean> onConfirm;
    /**
     * Replaced in m_7856_, because wrapping needs the screen width.
     */
    private MultiLineLabel message = MultiLineLabel.f_94331_;

    public OllamaUninstallScreen(Screen parent, Consumer<Boolean> onConfirm) {
        super(Component.m_237113_("Remove Ollama?"));
        this.parent = parent;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void m_7856_() {
        this.message = MultiLineLabel.m_94341_(this.f_96547_,
                Component.m_237113_("This deletes the copy of Ollama that Verity installed in "
                        + OllamaRuntime.managedDir() + ". Your models are stored separately and are "
                        + "shared with any other Ollama on this computer. Verity can download Ollama "
                        + "again whenever you pick a local model."),
                this.f_96543_ - 50);

        int x = this.f_96543_ / 2 - 125;
        // The three buttons take 68 pixels from y. At height 240, y is 110. At height 170, y is
        // 94, and the last button ends 8 above the bottom.
        int y = Math.min(this.f_96544_ - 76, 110);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Remove Ollama, keep models"),
                        b -> choose(false))
                .m_252987_(x, y, 250, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                        Component.m_237113_("Remove Ollama and delete all models").m_130940_(ChatFormatting.RED),
                        b -> choose(true))
                .m_252987_(x, y + 24, 250, 20).m_253136_());
        // Cancel goes back without calling onConfirm, so nothing is removed.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130656_, b -> m_7379_())
                .m_252987_(x, y + 48, 250, 20).m_253136_());
    }

    private void choose(boolean deleteModels) {
        // The callback runs before returning to the parent. true means delete the models too.
        this.onConfirm.accept(deleteModels);
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 40, 0xFFFFFF);
        this.message.m_6276_(gfx, this.f_96543_ / 2, 60);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
}
