// Stand-in for Minecraft's Style: only the text colour.
package net.minecraft.network.chat;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    /** withColor(int) */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /** The RGB colour, or null when the text keeps the colour it is drawn with. */
    public Integer getColor() {
        return this.color;
    }
}
