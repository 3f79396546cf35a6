/*
 * Installs a managed Ollama runtime: it picks the release asset for this OS and processor, finds
 * the latest release tag, then downloads, checks, unpacks and swaps the runtime into place.
 * install drives the whole flow. latestRelease gathers the version, URL, size and expected SHA-256
 * into a Release. A disk-space check follows, then download fills a .part file using HTTP Range
 * resumption over up to five attempts, sha256 checks the result, and ArchiveExtractor unpacks into
 * a staging directory that replaces the live install. The cancelled supplier is polled on every
 * buffer read. Cancellation or thread interruption surfaces as InterruptedIOException, which stops
 * retries and leaves partial files on disk for a later run.
 */
package eldalia.verity.ollama;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Downloads and unpacks a fresh Ollama runtime into the managed directory, straight from ollama's
 * own GitHub releases. Blocking - call off the UI thread.
 *
 * <p>The release's {@code sha256sum.txt} asset is fetched and its digest for our asset is parsed;
 * the downloaded asset must match it or the file is deleted.
 *
 * <p>The latest version is resolved from {@code releases/latest}'s redirect target, then each asset
 * is fetched from that concrete tag. sha256sum.txt lines are {@code <hex>  ./<asset>} or
 * {@code <hex>  <asset>}.
 */
public final class OllamaInstaller {

    /**
     * The system property verity.ollama.releases overrides this base, and every request URL in
     * latestRelease is built by appending to it.
     */
    private static final String RELEASES = System.getProperty("verity.ollama.releases",
            "https://github.com/ollama/ollama/releases");
    /**
     * Group 1 is the tag segment after /releases/tag/, which must start with v and stops at a
     * slash, query or fragment.
     */
    private static final Pattern VERSION_IN_TAG_URL = Pattern.compile("/releases/tag/(v[^/?#]+)");

    /**
     * Follows redirects, so asset and checksum requests reach the file the release page redirects
     * to; used for every request except the latest-tag lookup.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /** Does not follow redirects, so the Location header can be read. */
    private static final HttpClient NO_REDIRECTS = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    private OllamaInstaller() {}

    /** The ollama release asset for this machine. Throws for platforms ollama doesn't ship. */
    public static String assetName() throws java.io.IOException {
        // macOS has a single asset for every processor; Windows and Linux accept only the amd64
        // and arm64 arch strings, and any other value throws through unsupported.
        String arch = OllamaRuntime.arch();
        return switch (OllamaRuntime.os()) {
            case WINDOWS -> switch (arch) {
                case "amd64" -> "ollama-windows-amd64.zip";
                case "arm64" -> "ollama-windows-arm64.zip";
                default -> throw unsupported(arch);
            };
            case MAC -> "ollama-darwin.tgz";
            case LINUX -> switch (arch) {
                case "amd64" -> "ollama-linux-amd64.tar.zst";
                case "arm64" -> "ollama-linux-arm64.tar.zst";
                default -> throw unsupported(arch);
            };
            case OTHER -> throw new java.io.IOException("Ollama has no build for "
                    + System.getProperty("os.name") + ".");
        };
    }

    /**
     * Returns rather than throws, so switch-expression arms can write throw unsupported(arch).
     */
    private static java.io.IOException unsupported(String arch) {
        return new java.io.IOException("Ollama has no build for " + System.getProperty("os.name")
                + " on " + arch + " processors.");
    }

    /** Progress callback. {@code bytes(done, total)} with total=-1 when unknown. */
    public interface Listener {
        /**
         * Called with a readable step message before each phase and on each download retry; bytes
         * reports progress for downloading, hashing and unpacking.
         */
        void stage(String message);
        void bytes(long done, long total);
    }

    /** Resolves the latest release, downloads the asset with resume + verification, and unpacks it. */
    public static Path install(Listener listener, BooleanSupplier cancelled) throws java.io.IOException {
        // Resolving the asset first makes unsupported platforms fail before any directory is
        // created or any request is sent.
        String asset = assetName();
        Path root = OllamaRuntime.managedDir();
        Path downloads = root.resolve("downloads");
        Files.createDirectories(downloads);
        listener.stage("Finding the latest Ollama release");
        Release release = latestRelease(asset);

        // Preflight: the archive plus its extracted tree lands in the managed dir. Refuse early
        // with a clear figure instead of failing mid-extraction as the disk fills.
        long needed = release.size > 0 ? release.size * 7 / 2 : 6L << 30;
        // The space needed is 3.5 times the reported asset size, so a 2,000,000,000-byte archive
        // needs 7,000,000,000 bytes free; an unknown size (-1) falls back to 6L << 30, which is 6
        // GiB.
        long free = Files.getFileStore(downloads).getUsableSpace();
        if (free < needed) {
            // Locale.ROOT keeps '.' as the decimal mark, and figures are decimal GB, so
            // 7,000,000,000 bytes prints as 7.0 GB.
            throw new java.io.IOException(String.format(java.util.Locale.ROOT,
                    "Not enough disk space: Ollama needs about %.1f GB free, you have %.1f GB.",
                    needed / 1e9, free / 1e9));
        }

        // An archive left by an earlier run is reused only when a checksum is known and matches;
        // without a checksum the archive is always downloaded again.
        Path archive = downloads.resolve(asset);
        if (!Files.isRegularFile(archive)
                || release.sha256 == null
                || !sha256(archive, null, cancelled).equals(release.sha256)) {
            listener.stage("Downloading Ollama " + release.version);
            // Resumption works from the .part file, not from the archive checked above.
            download(release.url, archive, release.size, listener, cancelled);
            if (release.sha256 != null) {
                listener.stage("Verifying download");
                String actual = sha256(archive, listener, cancelled);
                // Deleting the archive on a mismatch makes the next install download from scratch
                // instead of reusing it.
                if (!actual.equalsIgnoreCase(release.sha256)) {
                    Files.deleteIfExists(archive);
                    throw new java.io.IOException("The Ollama download was corrupted (checksum mismatch). "
                            + "Please try again.");
                }
            }
        }

        listener.stage("Unpacking Ollama");
        Path staging = root.resolve("staging");
        // Clears leftovers from an aborted unpack, so staging holds only this archive's tree.
        deleteTree(staging);
        ArchiveExtractor.extract(archive, staging, listener::bytes, cancelled);
        // This check runs before the server is stopped and the current install deleted, so a bad
        // archive leaves the existing install in place.
        if (OllamaRuntime.executableIn(staging).isEmpty()) {
            throw new java.io.IOException("The Ollama archive did not contain "
                    + OllamaRuntime.executableName() + ".");
        }
        // Stop a server we started before swapping the install.
        OllamaRuntime.stopStartedServer();
        // The old tree is deleted first so the move finds no existing target directory.
        Path current = OllamaRuntime.managedInstallDir();
        deleteTree(current);
        Files.move(staging, current, StandardCopyOption.ATOMIC_MOVE);
        // Records the resolved tag, or the literal "latest" when no tag could be read from the
        // redirect.
        Files.writeString(root.resolve("version.txt"), release.version);
        // The archive is removed only after a successful swap; after an earlier failure it stays
        // and can be reused if its checksum still matches.
        Files.deleteIfExists(archive);
        return OllamaRuntime.executableIn(current)
                .orElseThrow(() -> new java.io.IOException("Ollama was unpacked but the executable is missing."));
    }

    /** Deletes the managed directory. */
    public static void uninstall() throws java.io.IOException {
        Path root = OllamaRuntime.managedDir();
        // Files may still be held open for a moment: retry briefly.
        for (int attempt = 1; ; attempt++) {
            try {
                deleteTree(root);
                break;
            } catch (java.io.IOException e) {
                if (attempt >= 5) {
                    throw new java.io.IOException("Could not delete " + root
                            + " - close anything using Ollama and try again. (" + e.getMessage() + ")", e);
                }
                // The wait grows linearly: 500, 1000, 1500 and then 2000 ms after attempts one to
                // four. An interrupt during the wait ends the loop with InterruptedIOException.
                sleep(500L * attempt);
            }
        }
    }

    /**
     * size is -1 when unknown, sha256 is null when no checksum line matched, and version is
     * "latest" when no tag was parsed.
     */
    private record Release(String version, String url, long size, String sha256) {}

    private static Release latestRelease(String asset) throws java.io.IOException {
        // 1. Resolve the concrete tag from the redirect target.
        String version = null;
        // A HEAD request on /latest with redirects disabled, so the Location header naming the
        // concrete tag can be read instead of followed.
        HttpResponse<Void> latest = send(NO_REDIRECTS, HttpRequest.newBuilder(URI.create(RELEASES + "/latest"))
                .timeout(Duration.ofSeconds(30))
                .method("HEAD", HttpRequest.BodyPublishers.noBody())
                .build(), HttpResponse.BodyHandlers.discarding());
        Optional<String> location = latest.headers().firstValue("Location");
        if (location.isPresent()) {
            Matcher m = VERSION_IN_TAG_URL.matcher(location.get());
            if (m.find()) {
                version = m.group(1);
            }
        }
        // With no tag, the assets come from the latest/download/ path, which resolves to whatever
        // release is latest at request time.
        String base = version != null
                ? RELEASES + "/download/" + version + "/"
                : RELEASES + "/latest/download/";

        // 2. Checksums - the integrity gate. Without a readable sha256sum.txt the download
        //    proceeds unverified.
        String sha = null;
        // Any status other than 200 leaves sha null, and install then skips verification.
        HttpResponse<String> sums = send(HTTP, HttpRequest.newBuilder(URI.create(base + "sha256sum.txt"))
                .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString());
        if (sums.statusCode() == 200) {
            for (String line : sums.body().split("\\R")) {
                String[] parts = line.trim().split("\\s+");
                // Removing "./" and "*" lets both the "<hex>  ./asset" and "<hex> *asset" forms
                // match. Lines without exactly two whitespace-separated fields are ignored, and a
                // later matching line overrides an earlier one.
                if (parts.length == 2 && parts[1].replace("./", "").replace("*", "").equals(asset)) {
                    sha = parts[0].toLowerCase(java.util.Locale.ROOT);
                }
            }
        }

        // 3. Size for the disk preflight and progress % (HEAD follows to the direct file).
        String url = base + asset;
        long size = -1;
        // Uses the redirect-following client, so Content-Length belongs to the final file.
        HttpResponse<Void> head = send(HTTP, HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30)).method("HEAD", HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.discarding());
        // Statuses other than 200 and 404 are tolerated and leave size at -1. That switches the
        // disk check to its fixed figure and skips the final length check in download.
        if (head.statusCode() == 200) {
            size = head.headers().firstValueAsLong("Content-Length").orElse(-1);
        } else if (head.statusCode() == 404) {
            throw new java.io.IOException("This Ollama release has no " + asset + " download.");
        }
        return new Release(version != null ? version : "latest", url, size, sha);
    }

    private static void download(String url, Path target, long expectedSize, Listener listener,
                                 BooleanSupplier cancelled) throws java.io.IOException {
        // Data goes to "<asset>.part" beside the target and is moved to the asset name only after
        // the loop succeeds and the length check passes.
        Path part = target.resolveSibling(target.getFileName() + ".part");
        java.io.IOException last = null;
        for (int attempt = 1; attempt <= 5; attempt++) {
            // Each attempt re-reads the .part size, so bytes written by a failed attempt are kept
            // and requested next time through Range. For example, 1,048,576 bytes on disk sends
            // "bytes=1048576-".
            long have = Files.isRegularFile(part) ? Files.size(part) : 0;
            if (expectedSize > 0 && have >= expectedSize) {
                break; // an interrupted earlier download is already complete
            }
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
            if (have > 0) {
                request.header("Range", "bytes=" + have + "-");
            }
            try {
                HttpResponse<InputStream> response = send(HTTP, request.build(), HttpResponse.BodyHandlers.ofInputStream());
                int status = response.statusCode();
                // A 206 means the range was honoured and bytes are appended; a 200 carries the
                // whole file, so the .part is truncated and counting restarts at zero.
                boolean resumed = status == 206;
                if (status != 200 && !resumed) {
                    response.body().close();
                    throw new java.io.IOException("Download failed: HTTP " + status);
                }
                if (!resumed) {
                    have = 0; // server ignored the range request: start over
                }
                // A 206 Content-Length covers only the remainder, so adding the bytes already held
                // gives the full size.
                long total = expectedSize > 0 ? expectedSize
                        : response.headers().firstValueAsLong("Content-Length").orElse(-1) + have;
                try (InputStream in = response.body();
                     OutputStream out = Files.newOutputStream(part, StandardOpenOption.CREATE,
                             resumed ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING,
                             StandardOpenOption.WRITE)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = have;
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        // Cancellation is checked once per read of up to 64 KiB.
                        if (cancelled.getAsBoolean()) throw new InterruptedIOException("Cancelled");
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.nanoTime();
                        // Progress goes out at most every 100 ms (1e8 ns); the call after the loop
                        // always reports the final count.
                        if (now - lastReport > 100_000_000) {
                            lastReport = now;
                            listener.bytes(done, total);
                        }
                    }
                    listener.bytes(done, total);
                }
                last = null;
                break;
            } catch (InterruptedIOException e) {
                // This catch must come before the IOException catch because InterruptedIOException
                // is a subclass; otherwise cancellation would be retried.
                throw e; // cancelled or interrupted: keep the .part for resume, stop retrying
            } catch (java.io.IOException e) {
                // The wait is min(8000, 1000 × attempt²) ms, giving 1, 4, 8, 8 and 8 seconds. It
                // runs even after the fifth attempt, before the loop gives up and rethrows.
                last = e;
                listener.stage("Connection dropped, resuming (" + attempt + "/5)");
                sleep(Math.min(8000L, 1000L * attempt * attempt));
            }
        }
        if (last != null) {
            throw last;
        }
        // Catches a body that ended early or a .part longer than expected; the .part is kept in
        // both cases.
        if (expectedSize > 0 && Files.size(part) != expectedSize) {
            throw new java.io.IOException("The Ollama download is incomplete. Please try again.");
        }
        // REPLACE_EXISTING overwrites an archive that failed the reuse check in install.
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The reuse check passes a null listener and stays silent, while post-download verification
     * reports progress each time more than 16 MiB (16,777,216 bytes) have been hashed since the
     * last report.
     */
    private static String sha256(Path file, Listener listener, BooleanSupplier cancelled) throws java.io.IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new java.io.IOException(e);
        }
        long total = Files.size(file);
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[1 << 16];
            long done = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                if (cancelled.getAsBoolean()) throw new InterruptedIOException("Cancelled");
                digest.update(buffer, 0, n);
                done += n;
                if (listener != null && done - lastReport > 16L << 20) {
                    lastReport = done;
                    listener.bytes(done, total);
                }
            }
        }
        // HexFormat.of() gives lowercase hex, matching the lowercased digest parsed from
        // sha256sum.txt; install's reuse check compares with equals, so the case must agree.
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Restores the interrupt flag and turns InterruptedException into InterruptedIOException,
     * which download rethrows without retrying.
     */
    private static <T> HttpResponse<T> send(HttpClient client, HttpRequest request,
                                            HttpResponse.BodyHandler<T> handler) throws java.io.IOException {
        try {
            return client.send(request, handler);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted");
        }
    }

    private static void sleep(long ms) throws InterruptedIOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted");
        }
    }

    /**
     * Reverse path order puts children before their parents, so each directory is empty by the
     * time it is deleted; a missing directory is a no-op.
     */
    static void deleteTree(Path dir) throws java.io.IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        }
    }
}
