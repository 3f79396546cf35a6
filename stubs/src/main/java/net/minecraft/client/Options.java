// Stand-in for Minecraft's Options: the settings the mod reads and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** renderDebug */
    public boolean f_92063_;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
