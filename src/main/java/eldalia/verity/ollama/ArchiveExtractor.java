package eldalia.verity.ollama;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

/**
 * Unpacks the Ollama release archives: {@code .zip} (Windows), {@code .tgz} / {@code .tar.gz}
 * (macOS) and {@code .tar.zst} (Linux), chosen by file name. Tar entries keep their executable bit
 * and symbolic links. Blocking - call off the UI thread.
 */
public final class ArchiveExtractor {

    /** Progress callback: compressed bytes read so far of the archive's size. */
    @FunctionalInterface
    public interface Progress {
        void bytes(long done, long total);
    }

    private ArchiveExtractor() {}

    /**
     * Unpacks {@code archive} into {@code targetDir} (created when missing). Entries that would land
     * outside it are refused; {@code cancelled} is checked per entry and per buffer and ends the
     * extraction with {@link InterruptedIOException}.
     */
    public static void extract(Path archive, Path targetDir, Progress progress, BooleanSupplier cancelled)
            throws IOException {
        String name = archive.getFileName().toString().toLowerCase(Locale.ROOT);
        Path root = targetDir.toAbsolutePath().normalize();
        Files.createDirectories(root);
        try (Counting counted = new Counting(Files.newInputStream(archive), Files.size(archive), progress);
             ArchiveInputStream<?> entries = open(name, new BufferedInputStream(counted, 64 * 1024))) {
            byte[] buffer = new byte[64 * 1024];
            ArchiveEntry entry;
            while ((entry = entries.getNextEntry()) != null) {
                checkCancelled(cancelled);
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new IOException("Archive entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                TarArchiveEntry tar = entry instanceof TarArchiveEntry t ? t : null;
                if (tar != null && tar.isSymbolicLink()) {
                    Files.deleteIfExists(target);
                    Files.createSymbolicLink(target, Paths.get(tar.getLinkName()));
                    continue;
                }
                try (OutputStream out = Files.newOutputStream(target)) {
                    int n;
                    while ((n = entries.read(buffer)) >= 0) {
                        checkCancelled(cancelled);
                        out.write(buffer, 0, n);
                    }
                }
                if (tar != null && (tar.getMode() & 0100) != 0) {
                    target.toFile().setExecutable(true);
                }
            }
            progress.bytes(counted.done, counted.total);
        }
    }

    /** The entry reader for the archive type its name tells. */
    private static ArchiveInputStream<?> open(String name, InputStream in) throws IOException {
        if (name.endsWith(".zip")) {
            return new ZipArchiveInputStream(in, "UTF-8", true, true);
        }
        if (name.endsWith(".tgz") || name.endsWith(".tar.gz")) {
            return new TarArchiveInputStream(new GzipCompressorInputStream(in));
        }
        if (name.endsWith(".tar.zst")) {
            return new TarArchiveInputStream(new ZstdCompressorInputStream(in));
        }
        throw new IOException("Unknown archive type: " + name);
    }

    private static void checkCancelled(BooleanSupplier cancelled) throws InterruptedIOException {
        if (cancelled.getAsBoolean()) {
            throw new InterruptedIOException("Cancelled");
        }
    }

    /** Counts the bytes read from the archive file and reports them at most ten times a second. */
    private static final class Counting extends FilterInputStream {
        private final long total;
        private final Progress progress;
        private long done;
        private long lastReport;

        Counting(InputStream in, long total, Progress progress) {
            super(in);
            this.total = total;
            this.progress = progress;
            this.lastReport = System.nanoTime();
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            count(b < 0 ? 0 : 1);
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            count(Math.max(n, 0));
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            count(skipped);
            return skipped;
        }

        private void count(long n) {
            done += n;
            long now = System.nanoTime();
            if (now - lastReport >= 100_000_000L) {
                lastReport = now;
                progress.bytes(done, total);
            }
        }
    }
}
