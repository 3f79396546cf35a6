package eldalia.verity.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** The mod's rebindable keys, listed under "Verity Mod" in Controls. */
public final class KeybindRegistry {
    /** Hides or shows the Ollama download progress panel. */
    public static final KeyMapping TOGGLE_OLLAMA_PROGRESS = new KeyMapping(
            "key.verity.toggle_ollama_progress", InputConstants.KEY_O, "key.categories.verity");

    private KeybindRegistry() {}
}
