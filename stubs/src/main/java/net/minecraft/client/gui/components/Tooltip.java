// Stand-in for Minecraft's Tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip();
    }
}
