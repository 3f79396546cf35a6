/*
 * Walks the Ollama setup manager through the steps a player takes, with the tests run in @Order
 * order and sharing one install. The steps are install and start, download and select, delete,
 * cancel and fail, refusing a remote AI URL, and uninstall. Each action starts a background job,
 * and Host.await polls until the manager is idle, then returns the last snapshot with its phase
 * and detail. BeforeAll points the AI URL at a free local port and at a local release server.
 * AfterAll removes Ollama and every model.
 */
package eldalia.verity.ollama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import eldalia.verity.Host;
import eldalia.verity.VerityConfig;
import eldalia.verity.entity.llm.AiAPI;
import eldalia.verity.ollama.OllamaSetupManager.Phase;
import eldalia.verity.ollama.OllamaSetupManager.Snapshot;
import eldalia.verity.types.AiProvider;

/** The setup pipeline against the release and Ollama stand-ins, in the order a player goes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OllamaSetupTest {
    /**
     * Manifest path of granite4:micro in the models folder; whether it exists shows whether that
     * model's files survived.
     */
    private static final Path GRANITE = Host.MODELS.resolve("manifests/granite4/micro");
    private static String endpoint;

    @BeforeAll
    static void standIns() throws Exception {
        endpoint = Host.ollama();
    }

    @AfterAll
    static void removeOllama() throws Exception {
        OllamaSetupManager.uninstallOllama(true);
        Host.await();
    }

    private static List<String> installed() {
        return OllamaModels.installed(endpoint, true).stream().map(OllamaApi.InstalledModel::name).toList();
    }

    @Test
    @Order(1)
    void installDownloadsUnpacksAndStartsOllamaOnTheConfiguredPort() throws Exception {
        OllamaSetupManager.installOllama();
        // When the install does not end DONE, the snapshot's detail becomes the assertion message.
        assertEquals(Phase.DONE, Host.await().phase(), OllamaSetupManager.snapshot().detail());
        Path dir = OllamaRuntime.managedDir();
        assertTrue(Files.isExecutable(dir.resolve("current/bin/ollama")));
        // version.txt holds the installed release tag, and the downloaded archive is gone after
        // unpacking.
        assertEquals("v0.0.1-standin", Files.readString(dir.resolve("version.txt")));
        assertFalse(Files.exists(dir.resolve("downloads").resolve(OllamaInstaller.assetName())));
        // The server must answer on the configured port and be one the mod started.
        assertTrue(OllamaRuntime.isRunning(endpoint) && OllamaRuntime.startedByVerity());
    }

    @Test
    @Order(2)
    void aDownloadShowsProgressThenIsSelectedAndUseLoadsAModel() throws Exception {
        List<Snapshot> seen = new ArrayList<>();
        OllamaSetupManager.downloadModel("llama3.2:3b");
        // Polls every 5 ms while the job is busy to catch a RUNNING snapshot with a fraction
        // strictly between 0 and 1, which shows progress is reported mid-download.
        while (OllamaSetupManager.isBusy()) {
            seen.add(OllamaSetupManager.snapshot());
            Thread.sleep(5);
        }
        assertEquals(Phase.DONE, OllamaSetupManager.snapshot().phase());
        assertTrue(seen.stream().anyMatch(s -> s.phase() == Phase.RUNNING && s.fraction() > 0 && s.fraction() < 1));
        assertTrue(installed().contains("llama3.2:3b"));
        // The first downloaded model also switches the provider to OLLAMA and becomes the
        // configured model.
        assertEquals(AiProvider.OLLAMA, VerityConfig.AI_PROVIDER.get());
        assertEquals("llama3.2:3b", VerityConfig.AI_MODEL.get());

        OllamaSetupManager.downloadModel("granite4:micro");
        Host.await();
        OllamaSetupManager.selectModel("llama3.2:3b");
        AiAPI.warmUpOllamaAsync();
        // Loading happens asynchronously after the warm-up, so /api/ps is polled until it lists
        // llama3.2:3b.
        assertTrue(Host.eventually(() -> Host.loaded().contains("\"llama3.2:3b\"")), Host.loaded());
    }

    @Test
    @Order(3)
    void deletingTheSelectedModelClearsTheSelection() throws Exception {
        // llama3.2:3b is the selected model at this point, so deleting it empties AI_MODEL.
        OllamaSetupManager.deleteModel("llama3.2:3b");
        assertEquals(Phase.DONE, Host.await().phase());
        assertEquals(List.of("granite4:micro"), installed());
        assertEquals("", VerityConfig.AI_MODEL.get());
    }

    @Test
    @Order(4)
    void aCancelledDownloadEndsCancelledAndARejectedTagFails() throws Exception {
        OllamaSetupManager.downloadModel("qwen3.5:9b");
        // Waits for a total above 1, so the cancel hits a transfer that is under way.
        assertTrue(Host.eventually(() -> OllamaSetupManager.snapshot().total() > 1));
        OllamaSetupManager.cancel();
        assertEquals(Phase.CANCELLED, Host.await().phase());
        // The cancelled model is not listed, and only granite4:micro remains.
        assertEquals(List.of("granite4:micro"), installed());

        OllamaSetupManager.downloadModel("no/such::tag");
        Snapshot failed = Host.await();
        assertEquals(Phase.FAILED, failed.phase());
        // The server's error text is passed through as the snapshot detail.
        assertEquals("pull model manifest: file does not exist", failed.detail());
    }

    @Test
    @Order(5)
    void anAiUrlOnAnotherComputerIsRefusedWithoutTouchingAnything() throws Exception {
        // Points the AI URL at a non-local host, so uninstall must fail without stopping or
        // deleting anything. The URL is restored right after await, before any assertion can fail
        // and leave it set for later tests.
        VerityConfig.AI_ENDPOINT.set("http://other-computer.invalid:11434");
        OllamaSetupManager.uninstallOllama(true);
        Snapshot refused = Host.await();
        VerityConfig.AI_ENDPOINT.set(endpoint);
        assertEquals(Phase.FAILED, refused.phase());
        assertTrue(refused.detail().contains("points to another computer"), refused.detail());
        // The managed install, the running server and the granite4:micro files are all still
        // there.
        assertTrue(OllamaRuntime.hasManagedInstall() && OllamaRuntime.isRunning(endpoint));
        assertTrue(Files.exists(GRANITE));
    }

    @Test
    @Order(6)
    void removingOllamaKeepsTheModelsOrDeletesThemAll() throws Exception {
        // false keeps the models: the server stops and the managed folder is deleted, but the
        // granite4:micro manifest remains.
        OllamaSetupManager.uninstallOllama(false);
        assertEquals(Phase.DONE, Host.await().phase());
        assertTrue(Host.eventually(() -> !OllamaRuntime.isRunning(endpoint)));
        assertFalse(Files.exists(OllamaRuntime.managedDir()));
        assertTrue(Files.exists(GRANITE));

        // Reinstalls, then uninstalls with true, which also removes the granite4:micro manifest.
        OllamaSetupManager.installOllama();
        assertEquals(Phase.DONE, Host.await().phase());
        OllamaSetupManager.uninstallOllama(true);
        assertEquals(Phase.DONE, Host.await().phase());
        // The server is polled because it can still answer for a short time after the job ends.
        assertTrue(Host.eventually(() -> !OllamaRuntime.isRunning(endpoint)));
        assertFalse(Files.exists(OllamaRuntime.managedDir()));
        assertFalse(Files.exists(GRANITE));
    }
}
