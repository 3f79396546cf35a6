// Stand-in for Ollama's GitHub release page (github.com/ollama/ollama/releases) that OllamaInstaller
// downloads Ollama from; its assets hold bin/ollama, a script that runs the Ollama stand-in.
package standin.releases;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorOutputStream;

/**
 * Serves {@code /ollama/ollama/releases/latest} (302 to the tag), {@code /tag/<version>},
 * {@code /download/<version>/sha256sum.txt} and the Linux assets (HEAD, GET, {@code Range: bytes=N-}).
 * The assets are built at start: a {@code .tar.zst} with {@code bin/ollama} (mode 0755), a shell
 * script that runs {@code standin.ollama.OllamaStandIn} with this JVM and class path.
 */
public final class ReleaseStandIn {

    private static final String VERSION = "v0.0.1-standin";
    private static final String PATH = "/ollama/ollama/releases";
    private static final List<String> ASSETS = List.of("ollama-linux-amd64.tar.zst", "ollama-linux-arm64.tar.zst");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final byte[] archive;
    private final String sums;

    private ReleaseStandIn(HttpServer server, byte[] archive) throws IOException {
        this.server = server;
        this.archive = archive;
        String sha;
        try {
            sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(archive));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        this.sums = ASSETS.stream().map(a -> sha + "  ./" + a + "\n").collect(Collectors.joining());
    }

    /** Builds the assets and serves them on 127.0.0.1 ({@code port} 0 takes a free port). */
    public static ReleaseStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReleaseStandIn standIn = new ReleaseStandIn(server, buildArchive());
        server.createContext(PATH + "/", standIn::handle);
        server.setExecutor(standIn.executor);
        server.start();
        return standIn;
    }

    /** The value for the system property {@code verity.ollama.releases}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ReleaseStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Set -Dverity.ollama.releases=" + standIn.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        String download = "/download/" + VERSION + "/";
        int status;
        if (path.equals("/latest")) {
            ex.getResponseHeaders().set("Location", baseUrl() + "/tag/" + VERSION);
            status = send(ex, 302, new byte[0]);
        } else if (path.equals("/tag/" + VERSION)) {
            status = send(ex, 200, ("Ollama " + VERSION + " (release stand-in)\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(download + "sha256sum.txt")) {
            status = send(ex, 200, sums.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(download) && ASSETS.contains(path.substring(download.length()))) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null || method.equals("HEAD") ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                long from = Long.parseLong(m.group(1));
                if (from >= archive.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + archive.length);
                    status = send(ex, 416, new byte[0]);
                } else {
                    ex.getResponseHeaders().set("Content-Range",
                            "bytes " + from + "-" + (archive.length - 1) + "/" + archive.length);
                    status = send(ex, 206, Arrays.copyOfRange(archive, (int) from, archive.length));
                }
            } else {
                status = send(ex, 200, archive);
            }
        } else {
            status = send(ex, 404, "Not Found\n".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(method + " " + ex.getRequestURI().getPath() + " " + status);
        ex.close();
    }

    /** Sends the body, or for HEAD only its length. */
    private static int send(HttpExchange ex, int status, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        return status;
    }

    /** A .tar.zst holding bin/ and bin/ollama (0755), which runs the Ollama stand-in on this class path. */
    private static byte[] buildArchive() throws IOException {
        // Under mvn exec:java the classes come from the plugin's class loader, not java.class.path.
        Stream<String> entries = ReleaseStandIn.class.getClassLoader() instanceof URLClassLoader urls
                ? Arrays.stream(urls.getURLs()).map(url -> Paths.get(URI.create(url.toString())).toString())
                : Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator));
        String classPath = entries.map(entry -> Paths.get(entry).toAbsolutePath().toString())
                .collect(Collectors.joining(File.pathSeparator));
        String script = "#!/bin/sh\n"
                + "exec " + quote(Paths.get(System.getProperty("java.home"), "bin", "java").toString())
                + " -cp " + quote(classPath) + " standin.ollama.OllamaStandIn \"$@\"\n";
        byte[] bytes = script.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new ZstdCompressorOutputStream(out))) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            TarArchiveEntry dir = new TarArchiveEntry("bin/");
            dir.setMode(040755);
            tar.putArchiveEntry(dir);
            tar.closeArchiveEntry();
            TarArchiveEntry exe = new TarArchiveEntry("bin/ollama");
            exe.setMode(0100755);
            exe.setSize(bytes.length);
            tar.putArchiveEntry(exe);
            tar.write(bytes);
            tar.closeArchiveEntry();
        }
        return out.toByteArray();
    }

    /** Single-quotes a word for sh. */
    private static String quote(String word) {
        return "'" + word.replace("'", "'\\''") + "'";
    }
}
