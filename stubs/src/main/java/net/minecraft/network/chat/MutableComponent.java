// Stand-in for Minecraft's MutableComponent: literal text, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    /**
     * Only the colour is kept; Minecraft also applies other formats.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        this.style = this.style.withColor(format.getColor());
        return this;
    }

    /**
     * Replaces the style; Minecraft merges it into the current one.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(this.text);
        this.siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
