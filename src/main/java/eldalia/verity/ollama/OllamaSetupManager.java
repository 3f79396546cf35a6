/*
 * Runs Ollama setup work (installing, starting, pulling or deleting models, uninstalling) as jobs
 * on one daemon worker thread, so jobs run one after another in the order they were submitted.
 * Jobs report progress through update, which replaces the shared Snapshot in STATE with title,
 * byte counts and a smoothed transfer speed, and callers read it with snapshot(). submit wraps
 * every job and turns its outcome into a DONE, CANCELLED or FAILED snapshot, which goes to
 * onFinished through the main-thread executor; config writes use the same executor. cancel only
 * sets a flag that the pull and install calls receive as a supplier, and the job ends as CANCELLED
 * only if one of them throws InterruptedIOException.
 */
package eldalia.verity.ollama;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import eldalia.verity.Verity;
import eldalia.verity.VerityConfig;
import eldalia.verity.types.AiProvider;

/**
 * Owns the AI setup pipeline: install Ollama, start it, download or delete
 * models, and remove it again. Jobs run one at a time on a background thread
 * and publish a progress snapshot; a cancelled job ends with
 * {@link java.io.InterruptedIOException}.
 */
public final class OllamaSetupManager {
	public enum Phase { IDLE, RUNNING, DONE, FAILED, CANCELLED }

	public record Snapshot(
			Phase phase,
			String title,
			String detail,
			long done,
			long total,
			double bytesPerSecond,
			int queued,
			long finishedAtMs) {
		/**
		 * Clamped to 0..1, or -1 when the total is unknown; e.g. done 300 of total 1200 gives
		 * 0.25.
		 */
		public float fraction() {
			return total > 0 ? (float) Math.min(1.0, Math.max(0.0, (double) done / total)) : -1F;
		}

		public long etaSeconds() {
			// E.g. total 1000 MB, done 400 MB at 20 MB/s gives 30 seconds; -1 when the total is
			// unknown or the speed is 1 byte/s or less.
			return total > 0 && bytesPerSecond > 1 ? (long) ((total - done) / bytesPerSecond) : -1;
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Initial state only; after a job, STATE keeps that job's final snapshot instead of returning
	 * to this.
	 */
	private static final Snapshot IDLE = new Snapshot(Phase.IDLE, "", "", 0, 0, 0, 0, 0);

	/**
	 * One thread serializes all jobs, and as a daemon it does not keep the JVM alive.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Verity-Ollama-Setup");
		t.setDaemon(true);
		return t;
	});

	private static final AtomicReference<Snapshot> STATE = new AtomicReference<>(IDLE);
	private static final AtomicBoolean CANCEL = new AtomicBoolean(false);
	/**
	 * Jobs submitted but not yet picked up by the worker: submit increments it and the worker
	 * decrements it when a job starts.
	 */
	private static final AtomicInteger QUEUED = new AtomicInteger(0);
	private static final AtomicReference<String> ACTIVE_MODEL = new AtomicReference<>(null);

	/**
	 * Until setMainThreadExecutor is called, "main thread" work runs inline on the worker thread.
	 */
	private static volatile Consumer<Runnable> mainThread = Runnable::run;
	private static volatile Consumer<Snapshot> onFinished = s -> {};

	// Rolling transfer speed estimate.
	private static long sampleBytes;
	/**
	 * A sampleBytes of -1 means no sample yet; these fields change only inside the synchronized
	 * resetSpeed and update.
	 */
	private static long sampleNanos;
	private static double smoothedSpeed;

	private OllamaSetupManager() {}

	/** Runs config changes and finish callbacks on the main thread. */
	public static void setMainThreadExecutor(Consumer<Runnable> executor) {
		mainThread = executor;
	}

	/** Runs once a job ends. */
	public static void setOnFinished(Consumer<Snapshot> listener) {
		onFinished = listener;
	}

	public static Snapshot snapshot() {
		return STATE.get();
	}

	public static boolean isBusy() {
		// Also true between submit and the moment the worker starts the job, because queued jobs
		// count.
		return STATE.get().phase() == Phase.RUNNING || QUEUED.get() > 0;
	}

	/** The model currently downloading or being deleted, when there is one. */
	public static Optional<String> activeModel() {
		return Optional.ofNullable(ACTIVE_MODEL.get());
	}

	public static void cancel() {
		CANCEL.set(true);
	}

	public static String endpoint() {
		// An unset or blank endpoint falls back to the provider's default URL before normalizing.
		return OllamaApi.normalize(Optional.ofNullable(VerityConfig.AI_ENDPOINT.get())
				.filter(s -> !s.isBlank())
				.orElse(AiProvider.OLLAMA.getDefaultUrl()));
	}

	public static void installOllama() {
		submit("Setting up Ollama", OllamaSetupManager::ensureOllama);
	}

	public static void downloadModel(String tag) {
		// Set before queuing so activeModel reports the tag while the job waits, and set again
		// when the job starts because a later call may have overwritten it.
		ACTIVE_MODEL.set(tag);
		submit("Downloading " + tag, () -> {
			ACTIVE_MODEL.set(tag);
			ensureOllama();
			String url = endpoint();
			update("Downloading " + tag, "Contacting Ollama", 0, 0);
			// Resets the speed so the install's rate does not carry over into the pull.
			resetSpeed();
			OllamaApi.pull(url, tag,
					(status, done, total) -> update("Downloading " + tag, describePull(status), done, total),
					CANCEL::get);
			OllamaModels.invalidate(url);
			// Refresh the installed-model list.
			OllamaModels.installed(url, true);
			// With an asynchronous main-thread executor, the ready snapshot below may be published
			// before the config is saved.
			mainThread.accept(() -> selectModel(tag));
			update(tag + " is ready", "Selected as Verity's AI model", 1, 1);
		});
	}

	public static void deleteModel(String tag) {
		ACTIVE_MODEL.set(tag);
		submit("Deleting " + tag, () -> {
			ACTIVE_MODEL.set(tag);
			String url = endpoint();
			removeModel(url, tag, "Deleting " + tag, "Removing model files");
			OllamaModels.invalidate(url);
			OllamaModels.installed(url, true);
			update(tag + " deleted", "Removed from this computer", 1, 1);
		});
	}

	/**
	 * Removes Verity's own Ollama install. With deleteModels, every model the
	 * local server lists is deleted through the server first.
	 */
	public static void uninstallOllama(boolean deleteModels) {
		submit("Removing Ollama", () -> {
			String url = endpoint();
			// Checked before any model is touched, so a foreign install leaves everything as it
			// was.
			if (!OllamaRuntime.hasManagedInstall()) {
				throw new IllegalStateException("Verity did not install the Ollama on this computer. Remove it with its own uninstaller.");
			}
			if (deleteModels) {
				if (!OllamaRuntime.isLocalEndpoint(url)) {
					throw new IllegalStateException("The AI URL points to another computer (" + url + "); its models were not touched.");
				}
				update("Removing Ollama", "Starting Ollama to delete the models", 0, 0);
				// Models are deleted through the server's API, so it must be up; failing here
				// throws before any file is removed.
				if (!OllamaRuntime.ensureRunning(url, Duration.ofSeconds(45))) {
					throw new IllegalStateException("Ollama did not start, so its models could not be deleted. Nothing was removed.");
				}
				List<OllamaApi.InstalledModel> models = OllamaApi.listModels(url, Duration.ofSeconds(10));
				// Progress detail counts models, e.g. "Deleting x (2/5)".
				for (int i = 0; i < models.size(); i++) {
					String name = models.get(i).name();
					removeModel(url, name, "Removing Ollama", "Deleting " + name + " (" + (i + 1) + "/" + models.size() + ")");
				}
			}

			update("Removing Ollama", "Stopping the Ollama server", 0, 0);
			// Servers are stopped first so that no process started from the install directory is
			// still running while its files are deleted.
			OllamaRuntime.stopManagedServers();
			update("Removing Ollama", "Deleting program files", 0, 0);
			OllamaInstaller.uninstall();
			OllamaModels.invalidate(url);
			update("Ollama removed", deleteModels ? "The program and all models were deleted" : "Downloaded models were kept for any other Ollama", 1, 1);
		});
	}

	/** Unloads the model, deletes it, and clears it from the config if it was selected. */
	private static void removeModel(String url, String tag, String title, String detail) throws Exception {
		update(title, detail, 0, 0);
		// Only an IOException from unload is ignored; any other failure ends the job before
		// delete.
		try {
			OllamaApi.unload(url, tag);
		} catch (IOException ignored) {
			// Delete anyway.
		}
		OllamaApi.delete(url, tag);
		// Clear the selected model if it was this one.
		mainThread.accept(() -> {
			// Tags are compared after withTag and case-insensitively, and the model is cleared
			// only when Ollama is the selected provider.
			if (VerityConfig.AI_PROVIDER.get() == AiProvider.OLLAMA
					&& OllamaModels.withTag(VerityConfig.AI_MODEL.get()).equalsIgnoreCase(OllamaModels.withTag(tag))) {
				VerityConfig.AI_MODEL.set("");
				VerityConfig.SPEC.save();
			}
		});
	}

	public static void selectModel(String tag) {
		VerityConfig.AI_PROVIDER.set(AiProvider.OLLAMA);
		VerityConfig.AI_MODEL.set(tag);
		VerityConfig.SPEC.save();
	}

	private static void submit(String title, Job job) {
		// Counted before the state check so that the waiting snapshot reports how many jobs are
		// ahead.
		QUEUED.incrementAndGet();
		if (STATE.get().phase() != Phase.RUNNING) {
			// Only an idle or finished state is replaced with "Waiting"; a running job's snapshot
			// is left alone and picks up the new count at its next update.
			STATE.set(new Snapshot(Phase.RUNNING, title, "Waiting", 0, 0, 0, QUEUED.get() - 1, 0));
		}
		WORKER.submit(() -> {
			QUEUED.decrementAndGet();
			// Cleared at the start of every job, so a cancel affects only the job running at that
			// time, not the ones queued after it.
			CANCEL.set(false);
			STATE.set(new Snapshot(Phase.RUNNING, title, "Starting", 0, 0, 0, QUEUED.get(), 0));
			Snapshot result;
			try {
				job.run();
				Snapshot last = STATE.get();
				// The final title and detail are kept, and done/total are raised to at least 1 so
				// that fraction reads full; e.g. 0/0 becomes 1/1.
				result = new Snapshot(Phase.DONE, last.title(), last.detail(),
						Math.max(last.done(), 1), Math.max(last.total(), 1), 0, QUEUED.get(), System.currentTimeMillis());
			} catch (InterruptedIOException e) {
				result = new Snapshot(Phase.CANCELLED, title, "Cancelled", 0, 0, 0, QUEUED.get(), System.currentTimeMillis());
			} catch (Exception e) {
				Verity.LOGGER.error("[Verity Ollama] {} failed", title, e);
				String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
				result = new Snapshot(Phase.FAILED, title + " failed", message, 0, 0, 0, QUEUED.get(), System.currentTimeMillis());
			} finally {
				// The active model is cleared only when no other job is queued, so a waiting job's
				// tag stays visible.
				if (QUEUED.get() == 0) ACTIVE_MODEL.set(null);
			}
			STATE.set(result);
			Snapshot finished = result;
			// The listener is looked up when the runnable runs on the main thread, not when the
			// job ends.
			mainThread.accept(() -> onFinished.accept(finished));
		});
	}

	/** Installs Ollama if absent, and starts it whenever it is not answering. */
	private static void ensureOllama() throws Exception {
		String url = endpoint();
		update("Setting up Ollama", "Looking for Ollama", 0, 0);
		// A server that already answers, local or remote, skips both the install and the start.
		if (OllamaRuntime.isRunning(url)) return;
		if (!OllamaRuntime.isLocalEndpoint(url)) {
			throw new IllegalStateException("The AI URL points to another computer (" + url + "). Start Ollama there, or clear the AI URL.");
		}
		// Installs only when no executable is found anywhere, including the PATH and the OS
		// default locations.
		if (OllamaRuntime.findExecutable().isEmpty()) {
			resetSpeed();
			OllamaInstaller.install(new OllamaInstaller.Listener() {
				// Remembers the last stage so that byte callbacks keep showing it as the detail.
				private String stage = "";
				@Override public void stage(String s) {
					stage = s;
					resetSpeed();
					Snapshot cur = STATE.get();
					// A stage change keeps the current byte counts instead of zeroing the bar.
					update("Installing Ollama", s, cur.done(), cur.total());
				}
				@Override public void bytes(long done, long total) {
					update("Installing Ollama", stage, done, total);
				}
			}, CANCEL::get);
		}
		update("Starting Ollama", "Launching the Ollama server", 0, 0);
		if (!OllamaRuntime.ensureRunning(url, Duration.ofSeconds(45))) {
			throw new IllegalStateException("Ollama is installed but its server did not start. See "
					+ OllamaRuntime.managedDir().resolve("server.log"));
		}
	}

	private static String describePull(String status) {
		if (status == null || status.isBlank()) return "Downloading";
		// Per-layer lines such as "pulling <digest>" all map to one message.
		if (status.startsWith("pulling ") && !status.equals("pulling manifest")) return "Downloading model files";
		return switch (status) {
			case "pulling manifest" -> "Reading model manifest";
			case "verifying sha256 digest" -> "Verifying download";
			case "writing manifest" -> "Finishing up";
			case "removing any unused layers", "removing unused layers" -> "Cleaning up";
			case "success" -> "Done";
			// Any other status is shown with its first letter capitalized.
			default -> Character.toUpperCase(status.charAt(0)) + status.substring(1);
		};
	}

	private static synchronized void resetSpeed() {
		sampleBytes = -1;
		sampleNanos = 0;
		smoothedSpeed = 0;
	}

	private static synchronized void update(String title, String detail, long done, long total) {
		long now = System.nanoTime();
		// The sample restarts when there is none or when the byte counter goes backwards, for
		// example when a new file starts at zero.
		if (sampleBytes < 0 || done < sampleBytes) {
			sampleBytes = done;
			sampleNanos = now;
		} else if (now - sampleNanos >= 400_000_000L) {
			double seconds = (now - sampleNanos) / 1e9;
			double instant = (done - sampleBytes) / seconds;
			smoothedSpeed = smoothedSpeed <= 0 ? instant : smoothedSpeed * 0.7 + instant * 0.3;
			sampleBytes = done;
			sampleNanos = now;
		}
		// finishedAtMs stays 0 while a job is running; submit sets it when the job ends.
		STATE.set(new Snapshot(Phase.RUNNING, title, detail, done, total, smoothedSpeed, QUEUED.get(), 0));
	}
}
