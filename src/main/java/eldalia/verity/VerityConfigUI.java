/*
 * Builds the mod's in-game settings screen and plugs it into Forge's config-screen hook on the
 * client. When client setup fires, onClientSetup adds two listeners to the mod event bus and
 * registers a factory that passes the asking screen to createYACLScreen as parent.
 * createYACLScreen assembles six categories of options with YACL. Each option reads from and
 * writes to VerityConfig through its binding's getter and setter, so that config is the state
 * shared between this screen and the rest of the mod. The button in the AI category opens a setup
 * screen and hands it a supplier that builds a fresh settings screen with the same parent. The
 * colour slider's formatter also recolours the shared preview texture whenever it formats a value.
 */
package eldalia.verity;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerFieldControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import eldalia.verity.client.VerityPreviewTexture;
import eldalia.verity.client.gui.OllamaSetupScreen;
import eldalia.verity.event.ModBusClientSetup;
import eldalia.verity.types.AiProvider;
import eldalia.verity.types.KokoroVoice;
import eldalia.verity.types.STTProvider;
import eldalia.verity.types.TTSProvider;
import eldalia.verity.types.VerityVoice;

@Mod.EventBusSubscriber(modid = "verity", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VerityConfigUI {

    /**
     * Runs during client setup. Listeners added here miss any event posted before this point.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // EntityRenderersEvent and ModelEvent are posted on the mod bus, so both listeners go there.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // addListener takes each listener's event type from the parameter of the referenced
        // method.
        modBus.addListener(ModBusClientSetup::registerRenderers);
        // This uses the same mod-bus reference as the line above. Adding it second only fixes the
        // order in which the two are registered. Each listener still receives only events of its
        // own parameter type, so swapping the two lines does not change which events either one
        // handles.
        modBus.addListener(ModBusClientSetup::onModifyBakingResult);

        // The client argument is not used. The lambda forwards parent, so the generated screen
        // knows the screen that asked for it. Each call to the factory builds a fresh screen
        // through createYACLScreen.
        MinecraftForge.registerConfigScreen((client, parent) -> createYACLScreen(parent));
    }

    /**
     * Builds the whole configuration screen anew on every call. Each option binds three things:
     * the value YACL's reset restores, a getter and a setter on VerityConfig. The reset values are
     * literals here and are not read from VerityConfig, so when a default changes in one place,
     * change it in the other to keep them in step. Limits exist only in the controllers: day count
     * is a field limited to 1–100 and colour a slider limited to 0–360. Each setter receives
     * whatever its controller allows. The system voice is the one binding that converts. The
     * stored string is upper-cased with Locale.ROOT, so the result does not depend on the user's
     * locale (a Turkish locale would otherwise change "i"), and is then passed to
     * VerityVoice.valueOf. That call throws IllegalArgumentException when no constant matches,
     * including for an empty string. The setter stores name(), so a voice chosen on this screen
     * always reads back. Kokoro and the other enum options bind their enum types directly and do
     * no conversion.
     */
    public static Screen createYACLScreen(Screen parent) {
        // Categories appear in the order they are added here, and options within a category appear
        // in the order they are listed. Reordering these calls therefore reorders the screen.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.literal("Настройки Verity"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Основное"))
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Кик с сервера"))
                                .description(OptionDescription.of(Component.literal("Разрешить Verity выкинуть вас с сервера.")))
                                .binding(true,
                                        VerityConfig.CAN_CRASH,
                                        VerityConfig.CAN_CRASH::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Ролик при запуске"))
                                .description(OptionDescription.of(Component.literal("Проигрывать ролик Verity\nпри запуске клиента.")))
                                .binding(true, VerityConfig.PLAY_VIDEO, VerityConfig.PLAY_VIDEO::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Требовать «Verity»"))
                                .description(OptionDescription.of(Component.literal("Требовать слово «Verity»\nв каждом сообщении.")))
                                .binding(false, VerityConfig.REQUIRE_VERITY, VerityConfig.REQUIRE_VERITY::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Кромешная тьма"))
                                .description(OptionDescription.of(Component.literal("Включить кромешную тьму.")))
                                .binding(true, VerityConfig.TRUE_DARKNESS, VerityConfig.TRUE_DARKNESS::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Убивать существ"))
                                .description(OptionDescription.of(Component.literal("Verity может убивать существ.")))
                                .binding(true, VerityConfig.KILL_ENTITIES, VerityConfig.KILL_ENTITIES::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Убивать животных"))
                                .description(OptionDescription.of(Component.literal("Verity случайно убивает животных:\nсвиней, овец и т.д.")))
                                .binding(true, VerityConfig.KILL_WILDLIFE, VerityConfig.KILL_WILDLIFE::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Убивать жителей"))
                                .description(OptionDescription.of(Component.literal("Verity убивает жителей.")))
                                .binding(true,
                                        VerityConfig.KILL_VILLAGERS,
                                        VerityConfig.KILL_VILLAGERS::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Как в ролике"))
                                .description(OptionDescription.of(Component.literal("Скрыть интерфейс мода, чтобы было как в оригинальном ролике.")))
                                .binding(false, VerityConfig.IMMERSIVE_MODE, VerityConfig.IMMERSIVE_MODE::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())

                        .option(Option.<Integer>createBuilder()
                                .name(Component.literal("День превращения"))
                                .description(OptionDescription.of(Component.literal("Сколько игровых дней до превращения\nVerity в демона.")))
                                .binding(5, VerityConfig.DAY_COUNT, VerityConfig.DAY_COUNT::set)
                                .controller(opt -> IntegerFieldControllerBuilder.create(opt).min(1).max(100))
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("ИИ"))
                        .option(ButtonOption.createBuilder()
                                .name(Component.literal("Локальный ИИ (Ollama)"))
                                .description(OptionDescription.of(Component.literal("Установить Ollama, скачать, выбрать\nили удалить локальную модель.")))
                                .action((screen, option) -> Minecraft.getInstance().setScreen(
                                        new OllamaSetupScreen(() -> createYACLScreen(parent))))
                                .build())
                        .option(Option.<AiProvider>createBuilder()
                                .name(Component.literal("Провайдер ИИ"))
                                .description(OptionDescription.of(Component.literal("Провайдер ИИ. Для LLMLink выберите OpenAI.")))
                                .binding(AiProvider.OPENAI, VerityConfig.AI_PROVIDER, VerityConfig.AI_PROVIDER::set)
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(AiProvider.class))
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("API-ключ"))
                                .description(OptionDescription.of(Component.literal("API-ключ LLMLink.\nНужен, если провайдер его требует.")))
                                .binding("", VerityConfig.API_KEY, VerityConfig.API_KEY::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Модель ИИ"))
                                .description(OptionDescription.of(Component.literal("Идентификатор модели у провайдера.")))
                                .binding("",
                                        VerityConfig.AI_MODEL,
                                        VerityConfig.AI_MODEL::set)
                                .controller(StringControllerBuilder::create)
                                .build())

                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Размышление"))
                                .description(OptionDescription.of(Component.literal("(Если модель умеет)\nДумать дольше перед ответом.")))
                                .binding(true,
                                        VerityConfig.AI_THINK,
                                        VerityConfig.AI_THINK::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Голос"))
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Озвучка"))
                                .description(OptionDescription.of(Component.literal("Читать ответы вслух. Для русского оставьте Native.")))
                                .binding(true, VerityConfig.USE_TTS, VerityConfig.USE_TTS::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<TTSProvider>createBuilder()
                                .name(Component.literal("Провайдер озвучки"))
                                .description(OptionDescription.of(Component.literal("Провайдер озвучки. Для русского — Native (диктор Windows).")))
                                .binding(TTSProvider.NATIVE, VerityConfig.TTS_PROVIDER, VerityConfig.TTS_PROVIDER::set)
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(TTSProvider.class))
                                .build())
                        .option(Option.<VerityVoice>createBuilder()
                                .name(Component.literal("Голос диктора"))
                                .description(OptionDescription.of(Component.literal("Голос встроенного диктора ОС.")))
                                .binding(VerityVoice.DANIEL,
                                        () -> VerityVoice.valueOf(VerityConfig.VOICE.get().toUpperCase(Locale.ROOT)),
                                        newValue -> VerityConfig.VOICE.set(newValue.name()))
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(VerityVoice.class))
                                .build())
                        .option(Option.<KokoroVoice>createBuilder()
                                .name(Component.literal("Голос Kokoro"))
                                .description(OptionDescription.of(Component.literal("Голос локального Kokoro (не LLMLink).")))
                                .binding(KokoroVoice.am_fenrir, VerityConfig.KOKORO_VOICE, VerityConfig.KOKORO_VOICE::set)
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(KokoroVoice.class))
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Распознавание речи"))
                        .option(Option.<STTProvider>createBuilder()
                                .name(Component.literal("Провайдер распознавания"))
                                .description(OptionDescription.of(Component.literal("Провайдер озвучки. Для русского — Native (диктор Windows).")))
                                .binding(STTProvider.GROQ, VerityConfig.STT_PROVIDER, VerityConfig.STT_PROVIDER::set)
                                .controller(opt -> EnumControllerBuilder.create(opt).enumClass(STTProvider.class))
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Ключ Groq"))
                                .description(OptionDescription.of(Component.literal("Не нужен: используется API-ключ LLMLink из вкладки ИИ.")))
                                .binding("", VerityConfig.GROQ_KEY, VerityConfig.GROQ_KEY::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Персонализация"))
                        .option(Option.<Integer>createBuilder()
                                .name(Component.literal("Цвет [HUE]"))
                                .description(OptionDescription.createBuilder()
                                        .text(Component.literal("0 — исходный цвет. 1–360 — оттенок."))
                                                .image(VerityPreviewTexture.id(), 100, 100)
                                                .build())
                                .binding(0, VerityConfig.COLOR, VerityConfig.COLOR::set)
                                .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                        .range(0, 360)
                                        .step(1)
                                        .formatValue(value -> {
                                            // Formatting also recolours the preview image to the selected hue
                                            VerityPreviewTexture.applyHue(value);
                                            // Zero is reserved for keeping the original colour, so
                                            // it gets a text label and no swatch. The slider range
                                            // is 0–360 with step 1, so 1–360 are the hue choices
                                            // and both ends can be selected. The preview is still
                                            // recoloured for 0, because applyHue runs before this
                                            // branch.
                                            if (value == 0) {
                                                // The colour binding's reset value is also 0, so
                                                // resetting the option lands on this label.
                                                return Component.literal("0 (по умолчанию)");
                                            } else {
                                                // Dividing by 360.0f maps the slider's 1–360 onto a
                                                // fraction in (0, 1]: 90 gives 0.25, 180 gives 0.5
                                                // and 360 gives 1.0. Only this branch divides, so 0
                                                // never reaches the call and keeps its "original
                                                // colour" meaning instead of being treated as a hue.
                                                final int rgb = Mth.hsvToRgb(value / 360.0f, 1.0f, 1.0f);
                                                // The label is two block characters followed by the
                                                // number, with the int computed above applied to its
                                                // style. The number stays in the label so the exact
                                                // hue can be read and not only guessed from the
                                                // colour.
                                                return Component.literal("██ " + value).withStyle(Style.EMPTY.withColor(rgb));
                                            }
                                        }))
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Имя"))
                                .description(OptionDescription.of(Component.literal("Любое имя вместо Verity.")))
                                .binding("Verity", VerityConfig.VERITY_CUSTOM_NAME, VerityConfig.VERITY_CUSTOM_NAME::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Характер"))
                                .description(OptionDescription.of(Component.literal("Может конфликтовать, если менять\nнесколько раз в одном мире.")))
                                .binding("",
                                        VerityConfig.PERSONALITY,
                                        VerityConfig.PERSONALITY::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(Component.literal("Дополнительно"))
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.literal("Режим разработчика"))
                                .description(OptionDescription.of(Component.literal("Больше логов в консоль.")))
                                .binding(false, VerityConfig.DEV_MODE, VerityConfig.DEV_MODE::set)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Адрес ИИ"))
                                .description(OptionDescription.of(Component.literal("Для LLMLink: https://get.llmlink.ru/v1")))
                                .binding("",
                                        VerityConfig.AI_ENDPOINT,
                                        VerityConfig.AI_ENDPOINT::set)
                                .controller(StringControllerBuilder::create)
                                .build())

                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Адрес озвучки"))
                                .description(OptionDescription.of(Component.literal("Для системного диктора оставьте пустым.")))
                                .binding("",
                                        VerityConfig.TTS_ENDPOINT,
                                        VerityConfig.TTS_ENDPOINT::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Адрес распознавания"))
                                .description(OptionDescription.of(Component.literal("Для LLMLink Groq оставьте пустым (зашит get.llmlink.ru).")))
                                .binding("",
                                        VerityConfig.STT_ENDPOINT,
                                        VerityConfig.STT_ENDPOINT::set)
                                .controller(StringControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.literal("Модель Kokoro"))
                                .description(OptionDescription.of(Component.literal("Только для локального Kokoro, не LLMLink.")))
                                .binding("",
                                        VerityConfig.KOKORO_MODEL,
                                        VerityConfig.KOKORO_MODEL::set)
                                .controller(StringControllerBuilder::create)
                                .build())

                        .build())

                .build()
                .generateScreen(parent);
    }
}
