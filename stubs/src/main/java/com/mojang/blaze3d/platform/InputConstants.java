// Stand-in for Minecraft's InputConstants: GLFW key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_O = 79;
    public static final int KEY_ESCAPE = 256;

    private InputConstants() {}
}
