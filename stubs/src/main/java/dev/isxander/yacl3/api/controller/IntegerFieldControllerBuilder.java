// Stand-in for YACL's IntegerFieldControllerBuilder: a number field kept within min and max.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public class IntegerFieldControllerBuilder implements ControllerBuilder<Integer> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public static IntegerFieldControllerBuilder create(Option<Integer> option) {
        // The option is ignored here, unlike YACL, whose builder keeps the option it is made for.
        return new IntegerFieldControllerBuilder();
    }

    public IntegerFieldControllerBuilder min(int min) {
        this.min = min;
        return this;
    }

    public IntegerFieldControllerBuilder max(int max) {
        this.max = max;
        return this;
    }

    @Override
    public Integer parse(String text) {
        return Math.max(this.min, Math.min(this.max, Integer.parseInt(text.trim())));
    }

    @Override
    public Component formatValue(Integer value) {
        return Component.literal(String.valueOf(value));
    }
}
