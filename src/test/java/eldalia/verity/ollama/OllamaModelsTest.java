/*
 * Runs an Ollama-compatible server class in a child JVM on a free port, with a temp models folder.
 * The test then checks which model pickDefault chooses as models are pulled one by one.
 */
package eldalia.verity.ollama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldalia.verity.Host;

class OllamaModelsTest {
    @TempDir
    Path models;

    /**
     * Pulls the tag when one is given, then drops the cached model list for url so that
     * pickDefault sees the newly pulled model.
     */
    private static void pull(String url, String tag, Optional<String> expected) throws Exception {
        if (tag != null) OllamaApi.pull(url, tag, (status, done, total) -> {}, () -> false);
        OllamaModels.invalidate(url);
        assertEquals(expected, OllamaModels.pickDefault(url));
    }

    @Test
    void pickDefaultPrefersRecommendedInRankThenToolsThenAnyChatModel() throws Exception {
        String url = "http://127.0.0.1:" + Host.freePort();
        ProcessBuilder ollama = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "standin.ollama.OllamaStandIn", "serve");
        ollama.environment().put("OLLAMA_HOST", url.substring(7));
        ollama.environment().put("OLLAMA_MODELS", models.toString());
        Process server = ollama.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertTrue(Host.eventually(() -> OllamaRuntime.isRunning(url)));
            // No models, and then an embedding-only model, give no default. Each later pull
            // displaces the previous choice, following the order in the test's name: recommended
            // models by rank, then tool-capable models, then any chat model.
            pull(url, null, Optional.empty());
            pull(url, "nomic-embed-text", Optional.empty());
            pull(url, "phi3:1b", Optional.of("phi3:1b"));
            pull(url, "mistral:1b", Optional.of("mistral:1b"));
            pull(url, "granite4:micro", Optional.of("granite4:micro"));
            pull(url, "llama3.2:3b", Optional.of("llama3.2:3b"));
            assertTrue(Files.isDirectory(models.resolve("manifests")));
        } finally {
            // Stops the child server even when an assertion fails.
            server.destroy();
        }
    }
}
