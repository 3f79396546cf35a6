// Stand-in for Minecraft's AbstractWidget: a positioned widget with a label and an active flag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    private int x;
    private int y;
    private final int width;
    private Component message;
    public boolean active = true;

    /**
     * Unlike Minecraft's AbstractWidget, this constructor takes no height, so a widget keeps no
     * height.
     */
    protected AbstractWidget(int x, int y, int width, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.message = message;
    }

    /** Records the widget where it is drawn. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing is painted here, unlike Minecraft, which draws the widget itself.
        graphics.widget(this);
    }

    /** A click on the widget. */
    public void onClick(double mouseX, double mouseY) {
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return this.y;
    }
}
