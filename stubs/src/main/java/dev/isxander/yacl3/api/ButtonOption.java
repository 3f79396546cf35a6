// Stand-in for YACL's ButtonOption: an entry of a category that runs an action when pressed.
package dev.isxander.yacl3.api;

import java.util.function.BiConsumer;

import dev.isxander.yacl3.gui.YACLScreen;
import net.minecraft.network.chat.Component;

public class ButtonOption extends Option.Impl<BiConsumer<YACLScreen, ButtonOption>> {
    private ButtonOption(Component name, BiConsumer<YACLScreen, ButtonOption> action) {
        super(name, () -> action, a -> {}, null);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public BiConsumer<YACLScreen, ButtonOption> action() {
        return pendingValue();
    }

    public static final class Builder {
        private Component name;
        private BiConsumer<YACLScreen, ButtonOption> action;

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        /** The help text is not shown in the terminal, so it is not kept. */
        public Builder description(OptionDescription description) {
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            return new ButtonOption(this.name, this.action);
        }
    }
}
