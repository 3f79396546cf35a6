// Stand-in for YACL's EnumControllerBuilder: one of an enum's constants.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

/**
 * Unlike YACL's builder, this stub never checks that enumClass was set before parse uses it.
 */
public class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private Class<E> enumClass;

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        // The option is ignored here, unlike YACL, whose builder keeps it to build that option's
        // controller.
        return new EnumControllerBuilder<>();
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    @Override
    public E parse(String text) {
        for (E constant : this.enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text.trim())) return constant;
        }
        throw new IllegalArgumentException("Not one of " + java.util.Arrays.toString(this.enumClass.getEnumConstants()) + ": " + text);
    }

    @Override
    public Component formatValue(E value) {
        return Component.literal(value.name());
    }
}
