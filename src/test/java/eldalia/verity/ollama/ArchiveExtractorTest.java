/*
 * Tests ArchiveExtractor on small archives built in a JUnit temp folder: a gzipped tar holding an
 * executable and a symbolic link, and a zip holding one text file. extract takes the archive, a
 * target folder, a progress callback fed done and total counts, and a cancel check; a cancel check
 * that answers true makes it throw InterruptedIOException.
 */
package eldalia.verity.ollama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExtractorTest {
    @TempDir
    Path dir;

    @Test
    void aTgzKeepsTheExecutableBitAndSymbolicLinksAndReportsItsBytes() throws Exception {
        Path archive = dir.resolve("ollama.tgz");
        byte[] script = "#!/bin/sh\n".getBytes(StandardCharsets.UTF_8);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(Files.newOutputStream(archive)))) {
            TarArchiveEntry exe = new TarArchiveEntry("bin/ollama");
            // Octal 0755 sets the execute bits, and the extractor must carry them over to the
            // unpacked file.
            exe.setMode(0755);
            exe.setSize(script.length);
            tar.putArchiveEntry(exe);
            tar.write(script);
            tar.closeArchiveEntry();
            // A symlink entry has no data, only a link name relative to its own folder, so
            // bin/link points at bin/ollama.
            TarArchiveEntry link = new TarArchiveEntry("bin/link", TarConstants.LF_SYMLINK);
            link.setLinkName("ollama");
            tar.putArchiveEntry(link);
            tar.closeArchiveEntry();
        }
        List<long[]> progress = new ArrayList<>();
        // The callback records every progress report, and the cancel check always answers false.
        ArchiveExtractor.extract(archive, dir.resolve("out"), (done, total) -> progress.add(new long[] {done, total}), () -> false);
        assertTrue(Files.isExecutable(dir.resolve("out/bin/ollama")));
        assertEquals(Path.of("ollama"), Files.readSymbolicLink(dir.resolve("out/bin/link")));
        // The last report has a total equal to the archive file's size and done equal to total, so
        // progress counts bytes of the compressed file.
        long[] last = progress.get(progress.size() - 1);
        assertEquals(Files.size(archive), last[1]);
        assertEquals(last[1], last[0]);
    }

    @Test
    void aZipUnpacksAndACancelStopsIt() throws Exception {
        Path archive = dir.resolve("ollama.zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("lib/readme.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ArchiveExtractor.extract(archive, dir.resolve("zip"), (done, total) -> {}, () -> false);
        assertEquals("hello", Files.readString(dir.resolve("zip/lib/readme.txt")));
        // The cancel check is true from the start, so extract stops with InterruptedIOException.
        assertThrows(InterruptedIOException.class,
                () -> ArchiveExtractor.extract(archive, dir.resolve("cancelled"), (done, total) -> {}, () -> true));
    }
}
