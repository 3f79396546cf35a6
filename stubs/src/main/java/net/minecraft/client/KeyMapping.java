// Stand-in for Minecraft's KeyMapping: a named action bound to a key, counting its presses.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** The bound key's name, such as "O". */
    public Component getTranslatedKeyMessage() {
        return Component.literal(this.keyCode > 32 && this.keyCode < 127 ? String.valueOf((char) this.keyCode) : "Key " + this.keyCode);
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == this.keyCode;
    }

    /** Counts one press of the bound key. */
    public void click() {
        this.clickCount++;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) return false;
        this.clickCount--;
        return true;
    }
}
