// Stand-in for YACL's YACLScreen: lists every category with its options and their pending
// values; set changes a pending value, Save passes the changed ones to their bindings.
package dev.isxander.yacl3.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class YACLScreen extends Screen {
    private final YetAnotherConfigLib config;
    private final Screen parent;
    private final List<Button> optionButtons = new ArrayList<>();

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Unlike YACL's screen, which makes a widget for each option from its controller, only
        // button options become widgets here; the other options are drawn as plain text in render.
        this.optionButtons.clear();
        for (ConfigCategory category : this.config.categories()) {
            for (Option<?> option : category.options()) {
                if (option instanceof ButtonOption button) {
                    this.optionButtons.add(addRenderableWidget(Button.builder(button.name(), b -> button.action().accept(this, button))
                            .bounds(10, 0, 200, 20).build()));
                }
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(this.width / 2 - 154, this.height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 + 4, this.height - 26, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 4, 0xFFFFFF);
        int y = 16;
        int buttons = 0;
        for (ConfigCategory category : this.config.categories()) {
            graphics.drawString(this.font, Component.literal("== " + category.name().getString() + " ==")
                    .withStyle(ChatFormatting.YELLOW), 4, y += 12, 0xFFFFFF, false);
            for (Option<?> option : category.options()) {
                y += 11;
                if (option instanceof ButtonOption) {
                    this.optionButtons.get(buttons++).setY(y);
                } else {
                    graphics.drawString(this.font, option.name().getString() + (option.changed() ? " *" : ""), 10, y, 0xFFFFFF, false);
                    graphics.drawString(this.font, label(option), 240, y, 0xFFFFFF, false);
                }
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private static <T> Component label(Option<T> option) {
        return option.controller().formatValue(option.pendingValue());
    }

    /** Sets the pending value of the option of that name; false when there is no such option. */
    public boolean set(String name, String text) {
        Optional<Option<?>> option = values().filter(o -> o.name().getString().equalsIgnoreCase(name.trim())).findFirst();
        option.ifPresent(o -> request(o, text));
        return option.isPresent();
    }

    private static <T> void request(Option<T> option, String text) {
        option.requestSet(option.controller().parse(text));
    }

    /** Applies every changed option through its binding. */
    public void save() {
        // Only the changed options are applied; YACL's screen also runs the config's save function
        // after applying them, which this stub never calls.
        values().filter(Option::changed).forEach(Option::applyValue);
    }

    /** Every option that holds a value, so every one but the buttons. */
    private Stream<Option<?>> values() {
        return this.config.categories().stream().flatMap(c -> c.options().stream()).filter(o -> !(o instanceof ButtonOption));
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }
}
