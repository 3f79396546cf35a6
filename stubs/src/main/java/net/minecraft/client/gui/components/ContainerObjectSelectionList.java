// Stand-in for Minecraft's ContainerObjectSelectionList: rows of entries drawn one under the
// other; in the text terminal every row is drawn, however far it is scrolled.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> implements GuiEventListener {
    protected int width;
    private final int top;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scroll;

    /**
     * The height and bottom arguments are ignored here, unlike Minecraft, which uses them to bound
     * the list's visible area.
     */
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.width = width;
        this.top = top;
        this.itemHeight = itemHeight;
    }

    protected void clearEntries() {
        this.entries.clear();
    }

    protected int addEntry(E entry) {
        this.entries.add(entry);
        return this.entries.size() - 1;
    }

    public double getScrollAmount() {
        return this.scroll;
    }

    public void setScrollAmount(double scroll) {
        // The value is stored unclamped here, unlike Minecraft, which clamps it between zero and
        // the largest scroll.
        this.scroll = scroll;
    }

    public int getRowWidth() {
        return 220;
    }

    protected int getScrollbarPosition() {
        return this.width / 2 + 124;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int width = getRowWidth();
        int left = this.width / 2 - width / 2;
        for (int i = 0; i < this.entries.size(); i++) {
            int rowTop = this.top + 4 + i * this.itemHeight;
            // Hovering is always passed as false here, unlike Minecraft, which passes whether the
            // mouse is over that row.
            this.entries.get(i).render(graphics, i, rowTop, left, width, this.itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();
    }
}
