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
    /** active */
    public boolean f_93623_ = true;

    protected AbstractWidget(int x, int y, int width, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.message = message;
    }

    /** render: records the widget where it is drawn. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this);
    }

    /** A click on the widget. */
    public void onClick(double mouseX, double mouseY) {
    }

    public Component getMessage() {
        return this.message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** getWidth */
    public int m_5711_() {
        return this.width;
    }

    /** getX */
    public int m_252754_() {
        return this.x;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    public int getY() {
        return this.y;
    }
}
