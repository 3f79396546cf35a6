package eldalia.verity.ollama;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The few calls of Ollama's HTTP API that Verity needs: version, installed models, capabilities,
 * pulling, loading, unloading and deleting a model. Blocking - call off the UI thread.
 *
 * <p>Any answer outside 2xx becomes an {@link IOException} carrying Ollama's {@code error} text
 * when the body has one, else {@code HTTP <code>}. An interrupted call ends in
 * {@link InterruptedIOException}.
 */
public final class OllamaApi {

    /** One shared client; only the connection has a fixed timeout, each call sets its own. */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    /** Unload and delete answer quickly; a load may take minutes, so it has no timeout. */
    private static final Duration SHORT_CALL = Duration.ofSeconds(30);

    private OllamaApi() {}

    /** One model from {@code /api/tags}. {@code family} is never null ("" when Ollama gives none). */
    public record InstalledModel(String name, String family, long sizeBytes, String parameterSize,
                                 String quantization) {
    }

    /** Progress of a pull: one call per status line Ollama streams; 0 where a figure is missing. */
    public interface PullListener {
        void progress(String status, long completed, long total);
    }

    /** Trims, adds {@code http://} when there is no scheme and drops trailing slashes. Null gives "". */
    public static String normalize(String url) {
        String u = url == null ? "" : url.trim();
        if (u.isEmpty()) {
            return "";
        }
        if (!u.contains("://")) {
            u = "http://" + u;
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    /** The server's version, or empty when nothing (or something else) answers. Never throws. */
    public static Optional<String> version(String url, Duration timeout) {
        try {
            return Optional.of(parse(send(request(url, "/api/version", timeout).GET())).get("version").getAsString());
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** The models installed on the server ({@code GET /api/tags}). */
    public static List<InstalledModel> listModels(String url, Duration timeout) throws IOException {
        JsonObject body = parse(send(request(url, "/api/tags", timeout).GET()));
        List<InstalledModel> models = new ArrayList<>();
        if (body.has("models") && body.get("models").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("models")) {
                JsonObject m = element.getAsJsonObject();
                JsonObject details = m.has("details") && m.get("details").isJsonObject()
                        ? m.getAsJsonObject("details") : new JsonObject();
                models.add(new InstalledModel(text(m, "name"), text(details, "family"),
                        m.has("size") ? m.get("size").getAsLong() : 0,
                        text(details, "parameter_size"), text(details, "quantization_level")));
            }
        }
        return models;
    }

    /** What a model can do ({@code completion}, {@code tools}, {@code thinking}...), from {@code POST /api/show}. */
    public static List<String> capabilities(String url, String model, Duration timeout) throws IOException {
        JsonObject body = parse(send(request(url, "/api/show", timeout).POST(json(model))));
        List<String> caps = new ArrayList<>();
        if (body.has("capabilities") && body.get("capabilities").isJsonArray()) {
            body.getAsJsonArray("capabilities").forEach(c -> caps.add(c.getAsString()));
        }
        return caps;
    }

    /**
     * Downloads a model ({@code POST /api/pull}, streamed). Calls the listener once per status line
     * and checks {@code cancelled} before each; a cancel closes the stream and throws
     * {@link InterruptedIOException}. An {@code error} line becomes an {@link IOException}.
     */
    public static void pull(String url, String model, PullListener listener, BooleanSupplier cancelled)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.addProperty("stream", true);
        // No request timeout: a large model can take hours.
        HttpRequest request = request(url, "/api/pull", null)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpResponse<InputStream> response;
        try {
            response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted");
        }
        try (BufferedReader lines = new BufferedReader(
                new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
            if (response.statusCode() / 100 != 2) {
                throw failure(response.statusCode(), String.join("\n", lines.lines().toList()));
            }
            String line;
            while ((line = lines.readLine()) != null) {
                if (cancelled.getAsBoolean()) {
                    throw new InterruptedIOException("Cancelled");
                }
                if (line.isBlank()) {
                    continue;
                }
                JsonObject status = parse(line);
                if (status.has("error")) {
                    throw new IOException(status.get("error").getAsString());
                }
                listener.progress(text(status, "status"),
                        status.has("completed") ? status.get("completed").getAsLong() : 0,
                        status.has("total") ? status.get("total").getAsLong() : 0);
            }
        }
    }

    /** Loads a model into memory ({@code POST /api/generate} with the model only). */
    public static void load(String url, String model) throws IOException {
        send(request(url, "/api/generate", null).POST(json(model)));
    }

    /** Frees the memory a model holds ({@code POST /api/generate} with {@code keep_alive: 0}). */
    public static void unload(String url, String model) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.addProperty("keep_alive", 0);
        send(request(url, "/api/generate", SHORT_CALL)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    /** Deletes a model from the server's disk ({@code DELETE /api/delete}). */
    public static void delete(String url, String model) throws IOException {
        send(request(url, "/api/delete", SHORT_CALL).method("DELETE", json(model)));
    }

    /** A request to {@code path} on the server; a null timeout means none. */
    private static HttpRequest.Builder request(String url, String path, Duration timeout) throws IOException {
        HttpRequest.Builder builder;
        try {
            builder = HttpRequest.newBuilder(URI.create(normalize(url) + path))
                    .header("Content-Type", "application/json");
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a usable Ollama address: " + url, e);
        }
        return timeout == null ? builder : builder.timeout(timeout);
    }

    /** The body {@code {"model": model}}. */
    private static HttpRequest.BodyPublisher json(String model) {
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        return HttpRequest.BodyPublishers.ofString(body.toString());
    }

    /** Sends the request and returns the body of a 2xx answer. */
    private static String send(HttpRequest.Builder request) throws IOException {
        HttpResponse<String> response;
        try {
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted");
        }
        if (response.statusCode() / 100 != 2) {
            throw failure(response.statusCode(), response.body());
        }
        return response.body();
    }

    /** Ollama's {@code error} text from the body when there is one, else {@code HTTP <code>}. */
    private static IOException failure(int status, String body) {
        try {
            return new IOException(JsonParser.parseString(body).getAsJsonObject().get("error").getAsString());
        } catch (RuntimeException e) {
            return new IOException("HTTP " + status);
        }
    }

    private static JsonObject parse(String json) throws IOException {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Ollama sent an unreadable answer: " + e.getMessage(), e);
        }
    }

    /** A string field, "" when missing or null. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
