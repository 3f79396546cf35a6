/*
 * Declares every mod setting as a static field on one shared builder. Java runs these initializers
 * top to bottom, and each pop().push(...) closes the current TOML table and opens the next, so the
 * table a value lands in is set by where its field sits. SPEC is built last from that builder, and
 * the values are read through their get().
 */
package eldalia.verity;

import net.minecraftforge.common.ForgeConfigSpec;

import eldalia.verity.types.AiProvider;
import eldalia.verity.types.KokoroVoice;
import eldalia.verity.types.STTProvider;
import eldalia.verity.types.TTSProvider;

/**
 * The mod's settings, stored in config/verity-common.toml. The defaults are the reset values of
 * {@link VerityConfigUI}; change them in both places together.
 */
public final class VerityConfig {
    /**
     * Opens the "general" table; every define up to the first pop() lands in it.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder().push("general");

    public static final ForgeConfigSpec.BooleanValue CAN_CRASH = BUILDER.define("canCrash", true);
    public static final ForgeConfigSpec.BooleanValue PLAY_VIDEO = BUILDER.define("playVideo", true);
    public static final ForgeConfigSpec.BooleanValue REQUIRE_VERITY = BUILDER.define("requireVerity", false);
    public static final ForgeConfigSpec.BooleanValue TRUE_DARKNESS = BUILDER.define("trueDarkness", true);
    public static final ForgeConfigSpec.BooleanValue KILL_ENTITIES = BUILDER.define("killEntities", true);
    public static final ForgeConfigSpec.BooleanValue KILL_WILDLIFE = BUILDER.define("killWildlife", true);
    public static final ForgeConfigSpec.BooleanValue KILL_VILLAGERS = BUILDER.define("killVillagers", true);
    public static final ForgeConfigSpec.BooleanValue IMMERSIVE_MODE = BUILDER.define("immersiveMode", false);
    /**
     * Only day counts from 1 to 100 pass the spec's range check.
     */
    public static final ForgeConfigSpec.IntValue DAY_COUNT = BUILDER.defineInRange("dayCount", 5, 1, 100);

    /**
     * pop() leaves "general" and push("ai") opens the next table; moving a field across such a
     * line moves its key to another table in the file.
     */
    public static final ForgeConfigSpec.EnumValue<AiProvider> AI_PROVIDER = BUILDER.pop().push("ai")
            .defineEnum("aiProvider", AiProvider.OPENAI);
    public static final ForgeConfigSpec.ConfigValue<String> API_KEY = BUILDER.define("apiKey", "");
    /**
     * A blank model makes AiAPI.warmUpOllamaAsync fall back to OllamaModels.pickDefault.
     */
    public static final ForgeConfigSpec.ConfigValue<String> AI_MODEL = BUILDER.define("aiModel", "");
    public static final ForgeConfigSpec.BooleanValue AI_THINK = BUILDER.define("aiThink", true);

    /**
     * The same pop-then-push pattern starts the "voice" table here and each later table below.
     */
    public static final ForgeConfigSpec.BooleanValue USE_TTS = BUILDER.pop().push("voice").define("useTts", true);
    public static final ForgeConfigSpec.EnumValue<TTSProvider> TTS_PROVIDER = BUILDER.defineEnum("ttsProvider", TTSProvider.NATIVE);
    /** The name of a {@link eldalia.verity.types.VerityVoice}. */
    public static final ForgeConfigSpec.ConfigValue<String> VOICE = BUILDER.define("voice", "DANIEL");
    public static final ForgeConfigSpec.EnumValue<KokoroVoice> KOKORO_VOICE = BUILDER.defineEnum("kokoroVoice", KokoroVoice.am_fenrir);

    public static final ForgeConfigSpec.EnumValue<STTProvider> STT_PROVIDER = BUILDER.pop().push("speechRecognition")
            .defineEnum("sttProvider", STTProvider.GROQ);
    public static final ForgeConfigSpec.ConfigValue<String> GROQ_KEY = BUILDER.define("groqKey", "");

    /**
     * Range 0 to 360; VerityPreviewTexture.applyHue treats 0 as the untouched image and other
     * values as a hue in degrees.
     */
    public static final ForgeConfigSpec.IntValue COLOR = BUILDER.pop().push("personalization").defineInRange("color", 0, 0, 360);
    public static final ForgeConfigSpec.ConfigValue<String> VERITY_CUSTOM_NAME = BUILDER.define("verityCustomName", "Verity");
    public static final ForgeConfigSpec.ConfigValue<String> PERSONALITY = BUILDER.define("personality", "");

    public static final ForgeConfigSpec.BooleanValue DEV_MODE = BUILDER.pop().push("advanced").define("devMode", false);
    public static final ForgeConfigSpec.ConfigValue<String> AI_ENDPOINT = BUILDER.define("aiEndpoint", "");
    public static final ForgeConfigSpec.ConfigValue<String> TTS_ENDPOINT = BUILDER.define("ttsEndpoint", "");
    public static final ForgeConfigSpec.ConfigValue<String> STT_ENDPOINT = BUILDER.define("sttEndpoint", "");
    public static final ForgeConfigSpec.ConfigValue<String> KOKORO_MODEL = BUILDER.define("kokoroModel", "");

    /**
     * The final pop() returns to the root so build() closes every table; SPEC has to stay the last
     * field because all defines above must already have run.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    private VerityConfig() {}
}
