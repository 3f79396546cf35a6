// Stand-in for Minecraft's GuiGraphics: records the text and widgets drawn, with their
// positions, instead of painting them. Fills are not recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Text drawn at x, y; color is set when a component carried its own colour. */
    public record Text(String text, int x, int y, Integer color) {}

    /** Text and widgets in the order they were drawn. */
    public final List<Object> drawn = new ArrayList<>();

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        this.drawn.add(new Text(text, x, y, null));
        return x + font.m_92895_(text);
    }

    /** drawString(Component) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.drawn.add(new Text(text.getString(), x, y, text.getStyle().getColor()));
        return x + font.m_92895_(text.getString());
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92895_(text.getString()) / 2, y, color, true);
    }

    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void widget(AbstractWidget widget) {
        this.drawn.add(widget);
    }
}
