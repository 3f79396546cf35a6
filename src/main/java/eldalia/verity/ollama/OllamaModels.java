package eldalia.verity.ollama;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The curated Ollama model list plus cached views of what is installed.
 */
public final class OllamaModels {

    /** One recommended model. */
    public record Recommended(String tag, String params, long downloadBytes, boolean thinking, String blurb) {
    }

    public static final List<Recommended> RECOMMENDED = List.of(
            new Recommended("qwen3.5:4b", "4B", 3_320_000_000L, true,
                    "Best all-rounder. Smart and quick on most gaming PCs (6 GB+ VRAM)."),
            new Recommended("qwen3:4b-instruct", "4B", 2_500_000_000L, false,
                    "Fastest replies - no thinking step. Good tool use. 4 GB+ VRAM."),
            new Recommended("llama3.2:3b", "3B", 2_020_000_000L, false,
                    "Very light. For laptops and older GPUs, or CPU only."),
            new Recommended("granite4:micro", "3B", 2_100_000_000L, false,
                    "Tiny model built for tool calling. Runs almost anywhere."),
            new Recommended("qwen3:8b", "8B", 5_230_000_000L, true,
                    "Accurate tool use with Thinking on. Needs 8 GB VRAM."),
            new Recommended("ministral-3:8b", "8B", 6_020_000_000L, false,
                    "Mistral's edge model. Strong chat, no thinking step. 8 GB+ VRAM."),
            new Recommended("qwen3.5:9b", "9B", 6_550_000_000L, true,
                    "Smartest under 12B. Wants 10 GB+ VRAM next to Minecraft."));

    private static final long LIST_TTL_MS = 15_000;

    private record CachedList(long at, List<OllamaApi.InstalledModel> models) {
    }

    private static final Map<String, CachedList> LISTS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> CAPABILITIES = new ConcurrentHashMap<>();

    private OllamaModels() {
    }

    // --- installed -------------------------------------------------------------------------

    /** Installed models, cached briefly. */
    public static List<OllamaApi.InstalledModel> installed(String baseUrl, boolean forceRefresh) {
        String url = OllamaApi.normalize(baseUrl);
        CachedList cached = LISTS.get(url);
        if (!forceRefresh && cached != null && System.currentTimeMillis() - cached.at() < LIST_TTL_MS) {
            return cached.models();
        }
        try {
            List<OllamaApi.InstalledModel> models = List.copyOf(OllamaApi.listModels(url, Duration.ofSeconds(4)));
            LISTS.put(url, new CachedList(System.currentTimeMillis(), models));
            return models;
        } catch (IOException e) {
            LISTS.remove(url);
            return List.of(); // offline / not running - an empty list, not a stale one
        }
    }

    /** The last known list (possibly empty), without any network call. */
    public static List<OllamaApi.InstalledModel> lastKnown(String baseUrl) {
        CachedList cached = LISTS.get(OllamaApi.normalize(baseUrl));
        return cached == null ? List.of() : cached.models();
    }

    /** Refreshes the installed-models cache off the calling thread. */
    public static CompletableFuture<List<OllamaApi.InstalledModel>> refreshAsync(String baseUrl) {
        return CompletableFuture.supplyAsync(() -> installed(baseUrl, true));
    }

    public static boolean isInstalled(String baseUrl, String tag) {
        String wanted = withTag(tag);
        return lastKnown(baseUrl).stream().anyMatch(m -> withTag(m.name()).equalsIgnoreCase(wanted));
    }

    // --- capabilities ----------------------------------------------------------------------

    /**
     * Capabilities of a model ({@code tools}, {@code thinking}, vision...), cached per server and
     * model once fetched. Empty when unknown.
     */
    public static Set<String> capabilities(String baseUrl, String model) {
        String key = OllamaApi.normalize(baseUrl) + "|" + withTag(model);
        Set<String> cached = CAPABILITIES.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            Set<String> caps = Set.copyOf(OllamaApi.capabilities(baseUrl, model, Duration.ofSeconds(5)));
            CAPABILITIES.put(key, caps);
            return caps;
        } catch (IOException e) {
            return Set.of(); // don't cache failures: retry next time
        }
    }

    // --- selection -------------------------------------------------------------------------

    /**
     * The default model for a fresh config: the first installed recommendation in ranked order,
     * else any installed tool-capable model, else the first installed non-embedding model, else empty.
     */
    public static Optional<String> pickDefault(String baseUrl) {
        List<OllamaApi.InstalledModel> models = installed(baseUrl, false);
        if (models.isEmpty()) {
            return Optional.empty();
        }
        for (Recommended rec : RECOMMENDED) {
            for (OllamaApi.InstalledModel m : models) {
                if (withTag(m.name()).equalsIgnoreCase(withTag(rec.tag()))) {
                    return Optional.of(m.name());
                }
            }
        }
        // Anything installed that reports tool support (cached, so cheap).
        List<String> toolCapable = new ArrayList<>();
        for (OllamaApi.InstalledModel m : models) {
            if (isEmbeddingOnly(m)) {
                continue;
            }
            if (capabilities(baseUrl, m.name()).contains("tools")) {
                toolCapable.add(m.name());
            }
        }
        if (!toolCapable.isEmpty()) {
            return Optional.of(toolCapable.get(0));
        }
        return models.stream().filter(m -> !isEmbeddingOnly(m)).map(OllamaApi.InstalledModel::name).findFirst();
    }

    /** Drops cached listings/capabilities for one server. */
    public static void invalidate(String baseUrl) {
        String url = OllamaApi.normalize(baseUrl);
        LISTS.remove(url);
        CAPABILITIES.keySet().removeIf(key -> key.startsWith(url + "|"));
    }

    /** Ollama tags are {@code name:tag}; an untagged name means {@code :latest}. */
    public static String withTag(String model) {
        String m = model == null ? "" : model.trim();
        return m.contains(":") ? m : m + ":latest";
    }

    private static boolean isEmbeddingOnly(OllamaApi.InstalledModel model) {
        String name = model.name().toLowerCase(Locale.ROOT);
        return name.contains("embed") || model.family().toLowerCase(Locale.ROOT).contains("bert");
    }
}
