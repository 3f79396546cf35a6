package eldalia.verity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in host, started once for all tests with its game folder under target/. */
public final class Host {
    public static final Path GAME = Path.of("game").toAbsolutePath();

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

    /** A new flat world with the player at its spawn. */
    public static ServerPlayer freshWorld() throws Exception {
        start();
        Main.level = new ServerLevel();
        Main.player = new ServerPlayer(Main.level);
        Main.player.setPos(0.5, -60, 0.5);
        Main.level.addFreshEntity(Main.player);
        return Main.player;
    }

    public static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
