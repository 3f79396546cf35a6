package eldalia.verity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import eldalia.verity.ollama.OllamaRuntime;
import eldalia.verity.ollama.OllamaSetupManager;

import net.minecraft.client.main.Main;
import standin.releases.ReleaseStandIn;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in host, started once for all tests with its game folder under target/. */
public final class Host {
    public static final Path GAME = Path.of("game").toAbsolutePath();
    public static final Path MODELS = Path.of(System.getenv("OLLAMA_MODELS"));
    private static String endpoint;

    private Host() {}

    public static synchronized void start() throws Exception {
        if (Main.level == null) {
            deleteTree(GAME);
            Main.start(GAME);
        }
    }

    /** Runs terminal lines and returns what they printed. */
    public static String run(String... lines) throws Exception {
        start();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream previous = Main.out;
        Main.out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        try {
            for (String line : lines) Main.run(line);
        } finally {
            Main.out = previous;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Starts the release stand-in, with no Ollama installed and no models, and points the mod at
     * it and at a free local port for Ollama. Returns that AI URL.
     */
    public static synchronized String ollama() throws Exception {
        start();
        if (endpoint == null) {
            deleteTree(OllamaRuntime.managedDir());
            deleteTree(MODELS);
            System.setProperty("verity.ollama.releases", ReleaseStandIn.start(0).baseUrl());
            endpoint = "http://127.0.0.1:" + freePort();
        }
        VerityConfig.AI_ENDPOINT.set(endpoint);
        return endpoint;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits for the setup jobs to end and returns the last one's snapshot. */
    public static OllamaSetupManager.Snapshot await() throws InterruptedException {
        eventually(() -> !OllamaSetupManager.isBusy());
        return OllamaSetupManager.snapshot();
    }

    /** Whether the condition comes true within a minute. */
    public static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** What the Ollama server at the AI URL has loaded ({@code /api/ps}). */
    public static String loaded() {
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(endpoint + "/api/ps")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Waits until the open screen, or the HUD, shows text. */
    public static void waitFor(String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (run("sleep 0.2", "screen").contains(text)) return;
        }
        throw new AssertionError("Never shown: " + text + "\n" + run("screen"));
    }

    /** Clicks the widget labelled label on the first printed line that also holds text. */
    public static String click(String text, String label) throws Exception {
        for (String line : run("screen").split("\n")) {
            Matcher widget = Pattern.compile("(\\d+):\\[" + Pattern.quote(label)).matcher(line);
            if (line.contains(text) && widget.find()) return run("click " + widget.group(1));
        }
        throw new AssertionError("No [" + label + "] beside " + text + "\n" + run("screen"));
    }

    /** A new flat world with the player at its spawn. */
    public static ServerPlayer freshWorld() throws Exception {
        start();
        Main.newWorld();
        return Main.player;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
