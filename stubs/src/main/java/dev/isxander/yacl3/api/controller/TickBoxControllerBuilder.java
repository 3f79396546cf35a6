// Stand-in for YACL's TickBoxControllerBuilder: an on/off box.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        // The option is ignored here, unlike YACL, whose builder keeps the option it is made for.
        return new TickBoxControllerBuilder();
    }

    @Override
    public Boolean parse(String text) {
        return switch (text.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "true", "on", "yes" -> true;
            case "false", "off", "no" -> false;
            default -> throw new IllegalArgumentException("Not on or off: " + text);
        };
    }

    @Override
    public Component formatValue(Boolean value) {
        return Component.literal(value ? "[x]" : "[ ]");
    }
}
