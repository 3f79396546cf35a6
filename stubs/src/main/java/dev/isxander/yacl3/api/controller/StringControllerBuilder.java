// Stand-in for YACL's StringControllerBuilder: free text.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public class StringControllerBuilder implements ControllerBuilder<String> {
    public static StringControllerBuilder create(Option<String> option) {
        // The option is ignored here, unlike YACL, whose builder keeps it.
        return new StringControllerBuilder();
    }

    @Override
    public String parse(String text) {
        return text;
    }

    @Override
    public Component formatValue(String value) {
        return Component.literal(value);
    }
}
