// Stand-in for Minecraft's CommonComponents: the shared button labels.
package net.minecraft.network.chat;

public final class CommonComponents {
    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237113_("Done");
    /** GUI_CANCEL */
    public static final Component f_130656_ = Component.m_237113_("Cancel");

    private CommonComponents() {}
}
