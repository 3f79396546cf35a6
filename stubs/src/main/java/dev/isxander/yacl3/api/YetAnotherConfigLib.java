// Stand-in for YetAnotherConfigLib (YACL): a titled list of option categories that makes a screen.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import dev.isxander.yacl3.gui.YACLScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class YetAnotherConfigLib {
    private final Component title;
    private final List<ConfigCategory> categories;

    private YetAnotherConfigLib(Component title, List<ConfigCategory> categories) {
        this.title = title;
        this.categories = categories;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component title() {
        return this.title;
    }

    public List<ConfigCategory> categories() {
        return this.categories;
    }

    public Screen generateScreen(Screen parent) {
        return new YACLScreen(this, parent);
    }

    public static final class Builder {
        private Component title;
        private final List<ConfigCategory> categories = new ArrayList<>();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            this.categories.add(category);
            return this;
        }

        public YetAnotherConfigLib build() {
            // Nothing is checked here, while YACL's build rejects a null title or an empty
            // category list.
            return new YetAnotherConfigLib(this.title, List.copyOf(this.categories));
        }
    }
}
