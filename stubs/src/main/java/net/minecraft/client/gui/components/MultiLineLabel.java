// Stand-in for Minecraft's MultiLineLabel: text wrapped to a width, drawn centred line by line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface MultiLineLabel {
    MultiLineLabel EMPTY = (graphics, x, y) -> {};

    void renderCentered(GuiGraphics graphics, int x, int y);

    /** Wraps at spaces so each line fits maxWidth. */
    static MultiLineLabel create(Font font, Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            // A single word wider than maxWidth stays whole on its own line here, unlike
            // Minecraft's splitter, which breaks it.
            if (!line.isEmpty() && font.width(line + " " + word) > maxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        lines.add(line);
        return (graphics, x, y) -> {
            for (int i = 0; i < lines.size(); i++) {
                graphics.drawCenteredString(font, Component.literal(lines.get(i)), x, y + i * 9, 0xFFFFFF);
            }
        };
    }
}
