// Stand-in for YACL's OptionDescription: an option's help text and optional image.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record OptionDescription(Component text, ResourceLocation image) {
    public static OptionDescription of(Component text) {
        return new OptionDescription(text, null);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Component text;
        private ResourceLocation image;

        public Builder text(Component text) {
            this.text = text;
            return this;
        }

        /**
         * The width and height are dropped, while YACL uses them to size the shown image.
         */
        public Builder image(ResourceLocation image, int width, int height) {
            this.image = image;
            return this;
        }

        public OptionDescription build() {
            return new OptionDescription(this.text, this.image);
        }
    }
}
