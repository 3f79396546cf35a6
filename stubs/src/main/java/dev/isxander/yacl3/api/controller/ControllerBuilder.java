// Stand-in for YACL's ControllerBuilder: turns typed text into a value within the controller's
// limits, and a value into the label shown for it.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

public interface ControllerBuilder<T> {
    /** The value for what the player typed; IllegalArgumentException when it is none. */
    T parse(String text);

    Component formatValue(T value);
}
