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

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        this.drawn.add(new Text(text, x, y, null));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.drawn.add(new Text(text.getString(), x, y, text.getStyle().getColor()));
        return x + font.width(text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color, true);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void widget(AbstractWidget widget) {
        this.drawn.add(widget);
    }
}
