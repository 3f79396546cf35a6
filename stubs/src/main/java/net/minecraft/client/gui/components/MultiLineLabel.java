// Stand-in for Minecraft's MultiLineLabel: text wrapped to a width, drawn centred line by line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface MultiLineLabel {
    /** EMPTY */
    MultiLineLabel f_94331_ = (graphics, x, y) -> {};

    /** renderCentered */
    void m_6276_(GuiGraphics graphics, int x, int y);

    /** create: wraps at spaces so each line fits maxWidth. */
    static MultiLineLabel m_94341_(Font font, Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && font.m_92895_(line + " " + word) > maxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        lines.add(line);
        return (graphics, x, y) -> {
            for (int i = 0; i < lines.size(); i++) {
                graphics.m_280653_(font, Component.m_237113_(lines.get(i)), x, y + i * 9, 0xFFFFFF);
            }
        };
    }
}
