package eldalia.verity.entity.llm;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import eldalia.verity.Verity;
import eldalia.verity.VerityConfig;
import eldalia.verity.ollama.OllamaApi;
import eldalia.verity.ollama.OllamaModels;
import eldalia.verity.ollama.OllamaSetupManager;

/** Verity's link to her AI. */
public final class AiAPI {
    private AiAPI() {}

    /**
     * Loads the selected Ollama model (or, when none is selected, the one
     * {@link OllamaModels#pickDefault} chooses) into the server off the calling thread, so the first
     * reply does not wait for it. A failure is logged, never thrown.
     */
    public static void warmUpOllamaAsync() {
        CompletableFuture.runAsync(() -> {
            String endpoint = OllamaSetupManager.endpoint();
            Optional<String> model = Optional.ofNullable(VerityConfig.AI_MODEL.get())
                    .filter(m -> !m.isBlank())
                    .or(() -> OllamaModels.pickDefault(endpoint));
            if (model.isEmpty()) {
                Verity.LOGGER.info("[Verity Ollama] No model to warm up at {}", endpoint);
                return;
            }
            try {
                OllamaApi.load(endpoint, model.get());
                Verity.LOGGER.info("[Verity Ollama] {} is loaded", model.get());
            } catch (Exception e) {
                Verity.LOGGER.warn("[Verity Ollama] Could not warm up {}", model.get(), e);
            }
        });
    }
}
