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
    protected void init() {
        addRenderableWidget(Button.builder(this.yes, b -> this.callback.accept(true))
                .bounds(this.width / 2 - 155, this.height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(this.no, b -> this.callback.accept(false))
                .bounds(this.width / 2 + 5, this.height / 6 + 96, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 70, 0xFFFFFF);
        MultiLineLabel.create(this.font, this.message, this.width - 50).renderCentered(graphics, this.width / 2, 90);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape answers no. */
    @Override
    public void onClose() {
        this.callback.accept(false);
    }
}
