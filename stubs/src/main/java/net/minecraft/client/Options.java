// Stand-in for Minecraft's Options: the settings the mod reads and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    public boolean renderDebug;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
