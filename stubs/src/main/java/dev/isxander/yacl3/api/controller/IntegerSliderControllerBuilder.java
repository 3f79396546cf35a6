// Stand-in for YACL's IntegerSliderControllerBuilder: a slider over a range in steps, with an
// optional label formatter.
package dev.isxander.yacl3.api.controller;

import java.util.function.Function;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min;
    private int max;
    private int step = 1;
    private Function<Integer, Component> formatter = value -> Component.literal(String.valueOf(value));

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    public IntegerSliderControllerBuilder formatValue(Function<Integer, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    /** The slider stops on min + a whole number of steps, within the range. */
    @Override
    public Integer parse(String text) {
        int value = Math.max(this.min, Math.min(this.max, Integer.parseInt(text.trim())));
        return this.min + Math.round((value - this.min) / (float) this.step) * this.step;
    }

    @Override
    public Component formatValue(Integer value) {
        return this.formatter.apply(value);
    }
}
