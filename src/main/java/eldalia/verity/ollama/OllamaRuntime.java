/*
 * Locates an Ollama executable and, when the configured URL points at this computer and nothing
 * answers, launches `ollama serve` as a child process and polls until it responds. Lookup tries
 * Verity's per-user install directory first, then each PATH entry, then fixed locations for the
 * detected OS. The launched process is kept in one static field shared by ensureRunning,
 * startedByVerity and the stop methods, all synchronized on the class. A shutdown hook added on
 * the first start stops that process when the JVM exits, and stopManagedServers also ends any
 * process whose command lies under the managed install directory.
 */
package eldalia.verity.ollama;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Finds Ollama on the player's computer, Linux, macOS or Windows, and starts
 * it when the address is this computer and no server answers yet.
 */
public final class OllamaRuntime {
	/**
	 * Last process launched by start; stopStartedServer sets it back to null before ending it.
	 */
	private static Process serverProcess;
	/**
	 * Keeps the shutdown hook from being added again on later starts; it is only touched from
	 * start, which runs under the synchronized ensureRunning.
	 */
	private static boolean shutdownHookAdded;

	public enum Os { WINDOWS, MAC, LINUX, OTHER }

	private OllamaRuntime() {}

	public static Os os() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.contains("win")) return Os.WINDOWS;
		if (name.contains("mac") || name.contains("darwin")) return Os.MAC;
		// BSD systems are grouped with Linux, so they get the XDG data directory and the Linux
		// candidate paths.
		if (name.contains("linux") || name.contains("nux") || name.contains("bsd")) return Os.LINUX;
		return Os.OTHER;
	}

	public static String arch() {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
		// Names are folded to two spellings, e.g. "x86_64" becomes "amd64" and "aarch64" becomes
		// "arm64"; any other value is returned lowercased as it is.
		if (arch.contains("aarch64") || arch.contains("arm64")) return "arm64";
		if (arch.contains("amd64") || arch.contains("x86_64") || arch.equals("x64")) return "amd64";
		return arch;
	}

	/** Per-user install directory. */
	public static Path managedDir() {
		String home = System.getProperty("user.home", ".");
		Path base;
		// For example, on Linux with XDG_DATA_HOME unset and home /home/u, the result is
		// /home/u/.local/share/Verity/ollama; a blank variable counts as unset.
		switch (os()) {
			case WINDOWS -> {
				String local = System.getenv("LOCALAPPDATA");
				base = local != null && !local.isBlank() ? Paths.get(local) : Paths.get(home, "AppData", "Local");
			}
			case MAC -> base = Paths.get(home, "Library", "Application Support");
			default -> {
				String xdg = System.getenv("XDG_DATA_HOME");
				base = xdg != null && !xdg.isBlank() ? Paths.get(xdg) : Paths.get(home, ".local", "share");
			}
		}
		return base.resolve("Verity").resolve("ollama");
	}

	static Path managedInstallDir() {
		return managedDir().resolve("current");
	}

	public static String executableName() {
		return os() == Os.WINDOWS ? "ollama.exe" : "ollama";
	}

	/**
	 * Checks the directory itself, then its bin subdirectory, and only requires a regular file
	 * there, not the executable permission.
	 */
	static Optional<Path> executableIn(Path installDir) {
		for (Path candidate : List.of(
				installDir.resolve(executableName()),
				installDir.resolve("bin").resolve(executableName()))) {
			if (Files.isRegularFile(candidate)) return Optional.of(candidate);
		}
		return Optional.empty();
	}

	/** True when Verity's own copy of Ollama is installed. */
	public static boolean hasManagedInstall() {
		return executableIn(managedInstallDir()).isPresent();
	}

	/** Verity's own copy first, then Ollama on the PATH, the macOS app bundle, LocalAppData and the like. */
	public static Optional<Path> findExecutable() {
		Optional<Path> managed = executableIn(managedInstallDir());
		if (managed.isPresent()) return managed;
		for (Path candidate : candidates()) {
			// On Windows only existence is checked, because the executable permission is not
			// tested there.
			if (Files.isRegularFile(candidate) && (os() == Os.WINDOWS || Files.isExecutable(candidate))) {
				return Optional.of(candidate);
			}
		}
		return Optional.empty();
	}

	private static List<Path> candidates() {
		List<Path> list = new ArrayList<>();
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (dir.isBlank()) continue;
				// Quotes are stripped because PATH entries may be quoted; an entry that Paths.get
				// rejects is skipped instead of ending the scan.
				try { list.add(Paths.get(dir.trim().replace("\"", "")).resolve(executableName())); }
				catch (RuntimeException ignored) {}
			}
		}
		String home = System.getProperty("user.home", ".");
		switch (os()) {
			case WINDOWS -> {
				String local = System.getenv("LOCALAPPDATA");
				if (local != null) list.add(Paths.get(local, "Programs", "Ollama", "ollama.exe"));
				String programFiles = System.getenv("ProgramFiles");
				if (programFiles != null) list.add(Paths.get(programFiles, "Ollama", "ollama.exe"));
			}
			case MAC -> {
				list.add(Paths.get("/Applications/Ollama.app/Contents/Resources/ollama"));
				list.add(Paths.get(home, "Applications", "Ollama.app", "Contents", "Resources", "ollama"));
				list.add(Paths.get("/opt/homebrew/bin/ollama"));
				list.add(Paths.get("/usr/local/bin/ollama"));
			}
			default -> {
				list.add(Paths.get("/usr/local/bin/ollama"));
				list.add(Paths.get("/usr/bin/ollama"));
				list.add(Paths.get(home, ".local", "bin", "ollama"));
				list.add(Paths.get("/snap/bin/ollama"));
			}
		}
		return list;
	}

	public static boolean isLocalEndpoint(String baseUrl) {
		try {
			String host = URI.create(OllamaApi.normalize(baseUrl)).getHost();
			// A URL that parses but has no host counts as local, while a URL that URI.create
			// rejects counts as remote.
			return host == null
					|| host.equals("127.0.0.1")
					|| host.equalsIgnoreCase("localhost")
					|| host.equals("0.0.0.0")
					|| host.equals("::1")
					|| host.equals("[::1]");
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isRunning(String baseUrl) {
		// "Running" means the version request answers within two seconds, whoever owns the server.
		return OllamaApi.version(baseUrl, Duration.ofSeconds(2)).isPresent();
	}

	/**
	 * Makes sure Ollama is answering. Starts it when needed, but only if the
	 * URL is this computer and an Ollama executable can be found.
	 */
	public static synchronized boolean ensureRunning(String baseUrl, Duration wait) {
		// A server that already answers returns true even for a remote URL; a remote URL that does
		// not answer is never started here.
		if (isRunning(baseUrl)) return true;
		if (!isLocalEndpoint(baseUrl)) return false;
		Optional<Path> exe = findExecutable();
		if (exe.isEmpty()) return false;
		try {
			start(exe.get(), baseUrl);
		} catch (IOException e) {
			return false;
		}
		long deadline = System.currentTimeMillis() + wait.toMillis();
		// Polls about every 400 ms, but each isRunning call may itself block for up to two
		// seconds.
		while (System.currentTimeMillis() < deadline) {
			if (isRunning(baseUrl)) return true;
			if (serverProcess != null && !serverProcess.isAlive()) {
				// Another instance may already own the port.
				return isRunning(baseUrl);
			}
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// One last check after the deadline, so a server that came up during the final sleep still
		// counts.
		return isRunning(baseUrl);
	}

	private static void start(Path exe, String baseUrl) throws IOException {
		// The directory must exist before server.log can be opened for appending.
		Files.createDirectories(managedDir());
		ProcessBuilder builder = new ProcessBuilder(exe.toAbsolutePath().toString(), "serve");
		builder.directory(exe.getParent().toFile());
		URI uri = URI.create(OllamaApi.normalize(baseUrl));
		int port = uri.getPort() == -1 ? 11434 : uri.getPort();
		if (port != 11434) builder.environment().put("OLLAMA_HOST", "127.0.0.1:" + port);
		builder.redirectErrorStream(true);
		// Standard output and error are merged and appended to the same log across runs.
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(managedDir().resolve("server.log").toFile()));
		serverProcess = builder.start();
		if (!shutdownHookAdded) {
			shutdownHookAdded = true;
			Runtime.getRuntime().addShutdownHook(new Thread(OllamaRuntime::stopStartedServer, "Verity-Ollama-Shutdown"));
		}
	}

	/** True when the server Verity started is still running. */
	public static synchronized boolean startedByVerity() {
		return serverProcess != null && serverProcess.isAlive();
	}

	public static synchronized void stopStartedServer() {
		Process process = serverProcess;
		// The field is cleared first, so a second call, such as the shutdown hook after an
		// explicit stop, finds nothing to do.
		serverProcess = null;
		if (process == null || !process.isAlive()) return;
		// Child processes are asked to end before the parent; destroy requests normal termination,
		// not a forced kill.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

	/**
	 * Stops the server this run started and any process running from Verity's
	 * install directory, waiting up to ten seconds before forcing them.
	 */
	public static synchronized void stopManagedServers() {
		stopStartedServer();
		// Absolute and normalized so that runsFrom can compare by path prefix.
		Path dir = managedInstallDir().toAbsolutePath().normalize();
		List<ProcessHandle> running = ProcessHandle.allProcesses()
				.filter(handle -> runsFrom(handle, dir))
				.toList();
		running.forEach(ProcessHandle::destroy);
		// One 10-second deadline is shared by all processes; each wait gets at least 1 ms, and a
		// process still running when its wait times out is destroyed forcibly.
		long deadline = System.currentTimeMillis() + 10_000;
		for (ProcessHandle p : running) {
			// An interrupt stops waiting at once, so the remaining processes are not forced.
			try { p.onExit().get(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS); }
			catch (TimeoutException e) { p.destroyForcibly(); }
			catch (ExecutionException ignored) {}
			catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
		}
	}

	private static boolean runsFrom(ProcessHandle process, Path dir) {
		try {
			// Processes that report no command do not match, and a command that cannot be parsed
			// as a path counts as no match.
			return process.info().command()
					.map(c -> Paths.get(c).toAbsolutePath().normalize().startsWith(dir))
					.orElse(false);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
