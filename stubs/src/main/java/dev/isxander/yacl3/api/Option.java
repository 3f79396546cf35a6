// Stand-in for YACL's Option: a value bound to a getter and a setter, edited as a pending value
// through its controller until the screen saves it.
package dev.isxander.yacl3.api;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import net.minecraft.network.chat.Component;

public interface Option<T> {
    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    Component name();

    ControllerBuilder<T> controller();

    T pendingValue();

    void requestSet(T value);

    boolean changed();

    /** Passes the pending value to the binding's setter. */
    void applyValue();

    class Impl<T> implements Option<T> {
        private final Component name;
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final ControllerBuilder<T> controller;
        private T pending;

        protected Impl(Component name, Supplier<T> getter, Consumer<T> setter,
                       Function<Option<T>, ControllerBuilder<T>> controller) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.pending = getter.get();
            this.controller = controller == null ? null : controller.apply(this);
        }

        @Override
        public Component name() {
            return this.name;
        }

        @Override
        public ControllerBuilder<T> controller() {
            return this.controller;
        }

        @Override
        public T pendingValue() {
            return this.pending;
        }

        @Override
        public void requestSet(T value) {
            this.pending = value;
        }

        @Override
        public boolean changed() {
            return !Objects.equals(this.pending, this.getter.get());
        }

        @Override
        public void applyValue() {
            this.setter.accept(this.pending);
        }
    }

    final class Builder<T> {
        private Component name;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        /** The help text is not shown in the terminal, so it is not kept. */
        public Builder<T> description(OptionDescription description) {
            return this;
        }

        /** The default is what YACL's reset restores; this stand-in has no reset. */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            return new Impl<>(this.name, this.getter, this.setter, this.controller);
        }
    }
}
