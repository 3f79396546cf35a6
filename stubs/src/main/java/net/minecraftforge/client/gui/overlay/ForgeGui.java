// Stand-in for Forge's ForgeGui: the in-world HUD, drawn as the registered overlays in order.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void render(GuiGraphics graphics, int width, int height) {
        this.overlays.values().forEach(overlay -> overlay.render(this, graphics, 0, width, height));
    }
}
