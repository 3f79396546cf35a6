// Stand-in for Minecraft's Component: a piece of text with a style, under the names its callers use.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
