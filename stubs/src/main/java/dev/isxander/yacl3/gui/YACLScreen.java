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
    protected void m_7856_() {
        this.optionButtons.clear();
        for (ConfigCategory category : this.config.categories()) {
            for (Option<?> option : category.options()) {
                if (option instanceof ButtonOption button) {
                    this.optionButtons.add(m_142416_(Button.m_253074_(button.name(), b -> button.action().accept(this, button))
                            .m_252987_(10, 0, 200, 20).m_253136_()));
                }
            }
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save())
                .m_252987_(this.f_96543_ / 2 - 154, this.f_96544_ - 26, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 26, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 4, 0xFFFFFF);
        int y = 16;
        int buttons = 0;
        for (ConfigCategory category : this.config.categories()) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_("== " + category.name().getString() + " ==")
                    .m_130940_(ChatFormatting.YELLOW), 4, y += 12, 0xFFFFFF, false);
            for (Option<?> option : category.options()) {
                y += 11;
                if (option instanceof ButtonOption) {
                    this.optionButtons.get(buttons++).m_253211_(y);
                } else {
                    graphics.m_280056_(this.f_96547_, option.name().getString() + (option.changed() ? " *" : ""), 10, y, 0xFFFFFF, false);
                    graphics.m_280614_(this.f_96547_, label(option), 240, y, 0xFFFFFF, false);
                }
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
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
        values().filter(Option::changed).forEach(Option::applyValue);
    }

    /** Every option that holds a value, so every one but the buttons. */
    private Stream<Option<?>> values() {
        return this.config.categories().stream().flatMap(c -> c.options().stream()).filter(o -> !(o instanceof ButtonOption));
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
}
