// Stand-in for Minecraft's ConfirmScreen: a question with a yes and a no button.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yes;
    private final Component no;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(this.yes, b -> this.callback.accept(true))
                .m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(this.no, b -> this.callback.accept(false))
                .m_252987_(this.f_96543_ / 2 + 5, this.f_96544_ / 6 + 96, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 70, 0xFFFFFF);
        MultiLineLabel.m_94341_(this.f_96547_, this.message, this.f_96543_ - 50).m_6276_(graphics, this.f_96543_ / 2, 90);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape answers no. */
    @Override
    public void m_7379_() {
        this.callback.accept(false);
    }
}
