// Stand-in for Minecraft's Tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {
    }

    public static Tooltip create(Component message) {
        // The message is dropped here, unlike Minecraft's Tooltip, which keeps it to show on
        // hover.
        return new Tooltip();
    }
}
