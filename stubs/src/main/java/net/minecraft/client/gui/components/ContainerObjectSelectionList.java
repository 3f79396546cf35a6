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
    /** width */
    protected int f_93388_;
    private final int top;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scroll;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.f_93388_ = width;
        this.top = top;
        this.itemHeight = itemHeight;
    }

    /** clearEntries */
    protected void m_93516_() {
        this.entries.clear();
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        this.entries.add(entry);
        return this.entries.size() - 1;
    }

    /** getScrollAmount */
    public double m_93517_() {
        return this.scroll;
    }

    /** setScrollAmount */
    public void m_93410_(double scroll) {
        this.scroll = scroll;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return this.f_93388_ / 2 + 124;
    }

    /** render */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int width = m_5759_();
        int left = this.f_93388_ / 2 - width / 2;
        for (int i = 0; i < this.entries.size(); i++) {
            int rowTop = this.top + 4 + i * this.itemHeight;
            this.entries.get(i).m_6311_(graphics, i, rowTop, left, width, this.itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** render */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        /** children */
        public abstract List<? extends GuiEventListener> m_6702_();

        /** narratables */
        public abstract List<? extends NarratableEntry> m_142437_();
    }
}
