/*
 * Shows the state of the Ollama server Verity points at, offers install, start, cancel,
 * progress-panel and remove controls, and lists installed and recommended models with Use,
 * Download and Delete buttons. refresh() gathers the version, local and managed flags, the
 * installed models and their capabilities on a background thread, stores them in volatile fields
 * and raises dataChanged. tick() consumes that flag on the render thread to rebuild the list. It
 * also starts a refresh every 60 ticks or whenever the setup job's phase changes. render()
 * recomputes the top buttons from the latest Status and job snapshot on every frame, and each
 * ModelRow does the same for its own buttons. Most actions go to OllamaSetupManager, and delete
 * and remove first open a confirmation screen that returns here.
 */
package eldalia.verity.client.gui;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import eldalia.verity.VerityConfig;
import eldalia.verity.entity.llm.AiAPI;
import eldalia.verity.ollama.OllamaApi;
import eldalia.verity.ollama.OllamaModels;
import eldalia.verity.ollama.OllamaRuntime;
import eldalia.verity.ollama.OllamaSetupManager;
import eldalia.verity.types.AiProvider;

/**
 * Installs, starts and removes Ollama ({@link OllamaSetupManager}), lists the models already on
 * the computer and offers the recommended ones ({@link OllamaModels#RECOMMENDED}) for download.
 * Server checks run on a background thread; the list is rebuilt on the render thread when new
 * data arrives. Pressing **Use** selects an installed model and pre-loads it
 * ({@link AiAPI#warmUpOllamaAsync()}). Done returns to {@link #back}.
 */
public class OllamaSetupScreen extends Screen {

    /** Facts about the Ollama server, gathered off the render thread. */
    private record Status(boolean running, String version, boolean installed, boolean local,
                          boolean managed, String endpoint) {}

    /**
     * Called on every close, so the screen to return to is obtained at that moment rather than at
     * construction.
     */
    private final Supplier<Screen> back;
    /**
     * Created again in each init(), which also runs on resize and on returning from a confirmation
     * screen; rebuildList fills it.
     */
    private ModelList list;

    /**
     * Kept as fields so updateButtons can change their labels and active flags on every frame.
     */
    private Button installButton;
    private Button cancelButton;
    private Button hudButton;
    private Button removeButton;

    /**
     * Stays null until the first background check finishes; rebuildList, updateButtons and
     * statusLine all read null as "still checking". It is volatile because the checker thread
     * writes it and the render thread reads it.
     */
    private volatile Status status;
    /**
     * Replaced as a whole by refresh rather than changed in place. It stays empty while no server
     * answers.
     */
    private volatile List<OllamaApi.InstalledModel> installed = List.of();
    /**
     * Keyed by installed model name. A missing key is read as an empty set, which shows no
     * capability note.
     */
    private volatile Map<String, Set<String>> capabilities = Map.of();
    /** Set by the checker thread, consumed by {@link #tick()} on the render thread, where list
     * mutation has to happen. */
    private volatile boolean dataChanged;
    /** Ensures only one status check runs at a time. */
    private volatile boolean refreshing;

    /**
     * Never reset in init, so the periodic refresh keeps its rhythm across resizes.
     */
    private int ticks;
    /**
     * Starts from the job's phase at construction, so merely opening the screen does not count as
     * a phase change.
     */
    private OllamaSetupManager.Phase lastPhase = OllamaSetupManager.snapshot().phase();

    public OllamaSetupScreen(Supplier<Screen> back) {
        super(Component.literal("Local AI Setup (Ollama)"));
        this.back = back;
    }

    @Override
    protected void init() {
        // The list runs from y=72 to 34 pixels above the bottom in 26-pixel rows, leaving room
        // above it for the title, the status line, the button row at y=32 and the progress panel
        // that ends at y=69.
        list = new ModelList(this.minecraft, this.width, this.height, 72, this.height - 34, 26);
        this.addWidget(list);

        int gap = 4;
        // Five buttons and four 4-pixel gaps share the width minus a 20-pixel margin, with each
        // button capped at 100. For width 427 this gives (427-20-16)/5 = 78 and x0 = (427-406)/2 =
        // 10, which centres the row.
        int bw = Math.min(100, (this.width - 20 - gap * 4) / 5);
        int x0 = (this.width - (bw * 5 + gap * 4)) / 2;
        int y = 32;
        this.installButton = this.addRenderableWidget(Button.builder(Component.literal("Install Ollama"),
                        b -> onInstall())
                .bounds(x0, y, bw, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Downloads the official Ollama release from github.com/ollama and starts it. "
                                + "No admin rights or installer windows. Models are stored in your normal Ollama folder.")))
                .build());
        // Pressing this while a check is already running does nothing, because of the guard in
        // refresh.
        this.addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> refresh())
                .bounds(x0 + bw + gap, y, bw, 20)
                .build());
        // Its active flag is set on every frame from cancellable(), so it is only clickable for a
        // running download-style job.
        this.cancelButton = this.addRenderableWidget(Button.builder(Component.literal("Cancel Download"),
                        b -> OllamaSetupManager.cancel())
                .bounds(x0 + 2 * (bw + gap), y, bw, 20)
                .build());
        // Toggles the download progress panel; the keybind does the same.
        this.hudButton = this.addRenderableWidget(Button.builder(hudLabel(), b -> OllamaProgressHud.toggle())
                .bounds(x0 + 3 * (bw + gap), y, bw, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Shows or hides the download progress panel in game and on menus. Keybind: "
                                + OllamaProgressHud.keyName() + " (change it in Controls > Verity Mod).")))
                .build());
        this.removeButton = this.addRenderableWidget(Button.builder(Component.literal("Remove Ollama"), b -> onRemove())
                .bounds(x0 + 4 * (bw + gap), y, bw, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Removes the copy of Ollama that Verity installed, keeping or deleting your models. An Ollama you installed yourself is never touched - use its own uninstaller.")))
                .build());

        // Done goes through onClose, the same path as Escape.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 - 100, this.height - 27, 200, 20)
                .build());

        // Filling the list first shows either "Checking..." or the data already held before the
        // fresh check finishes.
        rebuildList();
        refresh();
    }

    /** The server Verity talks to right now. */
    private static String endpoint() {
        return OllamaSetupManager.endpoint();
    }

    /** Re-reads the endpoint's version and installed models on a background thread. */
    private void refresh() {
        // refresh is only called from render-thread code here: init, tick and the Refresh button.
        // The flag is cleared in whenComplete, so a task that throws still lets the next refresh
        // run.
        if (refreshing) {
            return;
        }
        refreshing = true;
        CompletableFuture.runAsync(() -> {
            String ep = endpoint();
            // The 2-second timeout bounds a check when nothing answers. An empty result counts as
            // not running, and then no model list is fetched.
            Optional<String> version = OllamaApi.version(ep, Duration.ofSeconds(2));
            boolean isLocal = OllamaRuntime.isLocalEndpoint(ep);
            // The executable and the managed install are only looked for on a local endpoint; for
            // a remote one both flags are false.
            boolean exe = isLocal && OllamaRuntime.findExecutable().isPresent();
            boolean managed = isLocal && OllamaRuntime.hasManagedInstall();
            // Capabilities are fetched once per refresh, so rendering the list never waits on the network.
            List<OllamaApi.InstalledModel> models = version.isPresent()
                    ? OllamaModels.installed(ep, true) : List.of();
            // This makes one capabilities request per installed model on every refresh.
            Map<String, Set<String>> caps = new HashMap<>();
            for (OllamaApi.InstalledModel m : models) {
                caps.put(m.name(), OllamaModels.capabilities(ep, m.name()));
            }
            // These fields are written before dataChanged is set, so once tick sees the flag, the
            // new list, map and status are all visible to it.
            this.installed = models;
            this.capabilities = caps;
            // installed is also true when any server answers, so a running remote server counts as
            // installed.
            this.status = new Status(version.isPresent(), version.orElse(""), exe || version.isPresent(),
                    isLocal, managed, ep);
            this.dataChanged = true;
        }).whenComplete((v, e) -> this.refreshing = false);
    }

    @Override
    public void tick() {
        this.ticks++;
        OllamaSetupManager.Phase phase = OllamaSetupManager.snapshot().phase();
        // A job changed phase, so the data is worth re-reading.
        if (phase != this.lastPhase) {
            this.lastPhase = phase;
            refresh();
        } else if (this.ticks % 60 == 0) {
            refresh();
        }
        // The flag is cleared before rebuilding, so a check that finishes during the rebuild sets
        // it again and is picked up on the next tick.
        if (this.dataChanged) {
            this.dataChanged = false;
            rebuildList();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The list
    // ---------------------------------------------------------------------------------------------

    private void rebuildList() {
        // The scroll position is saved and restored so that periodic rebuilds do not jump back to
        // the top.
        double scroll = this.list.getScrollAmount();
        this.list.clear();

        // The status is read once, so the whole rebuild uses one snapshot even if the checker
        // replaces it meanwhile.
        Status s = this.status;
        this.list.add(new HeaderRow(Component.literal("Installed on this computer").withStyle(ChatFormatting.YELLOW)));
        if (s == null) {
            this.list.add(new InfoRow("Checking..."));
        } else if (!s.running()) {
            // Local and installed gives the start hint, and local but not installed gives the
            // install hint. A remote endpoint names the address that did not answer.
            this.list.add(new InfoRow(s.local()
                    ? (s.installed()
                    ? "Ollama is not running. Press Start Ollama above."
                    : "Ollama is not installed yet. Press Install Ollama above, or just pick a model below.")
                    : "No Ollama server answers at " + s.endpoint()));
        } else if (this.installed.isEmpty()) {
            this.list.add(new InfoRow("No models yet - download one below."));
        } else {
            for (OllamaApi.InstalledModel m : this.installed) {
                Set<String> caps = this.capabilities.getOrDefault(m.name(), Set.of());
                // An embedding model can never be the agent - don't offer to run Verity on it.
                if (caps.contains("embedding") && !caps.contains("completion")) {
                    continue;
                }
                String size = OllamaProgressHud.bytes(m.sizeBytes());
                // Null or blank parts are dropped, so a missing quantization leaves no doubled
                // gap. The rest are joined with two spaces, for example the parameter size
                // followed by the size.
                String detail = String.join("  ", nonEmpty(m.parameterSize(), m.quantization(), size));
                // Report what Ollama said rather than assuming.
                String note = caps.isEmpty() ? ""
                        : caps.contains("tools")
                        ? (caps.contains("thinking") ? "tools + thinking" : "tools")
                        : "no tool support - Verity can only chat with it";
                // Only the warning note gets the orange colour; an empty note does not.
                boolean warn = !caps.isEmpty() && !caps.contains("tools");
                // Installed rows pass their real size, which gives them a Delete button.
                this.list.add(new ModelRow(m.name(), detail, note, warn, m.sizeBytes()));
            }
        }

        this.list.add(new HeaderRow(Component.literal(
                "Download a small model (under 12B, all can use Verity's tools)").withStyle(ChatFormatting.YELLOW)));
        // Recommended models are always listed, even when already installed; their rows work out
        // Use or In Use while rendering. Passing -1 suppresses their Delete button.
        for (OllamaModels.Recommended rec : OllamaModels.RECOMMENDED) {
            String detail = rec.params() + "  " + OllamaProgressHud.bytes(rec.downloadBytes())
                    + (rec.thinking() ? "  thinking" : "");
            this.list.add(new ModelRow(rec.tag(), detail, rec.blurb(), false, -1));
        }

        this.list.setScrollAmount(scroll);
    }

    /**
     * Keeps the argument order, and returns a new list that is empty when every part is null or
     * blank.
     */
    private static List<String> nonEmpty(String... parts) {
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            if (p != null && !p.isBlank()) {
                out.add(p);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Installing
    // ---------------------------------------------------------------------------------------------

    private void onInstall() {
        // The button reads either "Install Ollama" or "Start Ollama" depending on the status, and
        // both labels call this same manager method.
        OllamaSetupManager.installOllama();
    }

    private void onRemove() {
        // The uninstall screen returns here on every choice; its Boolean says whether the models
        // are deleted as well.
        this.minecraft.setScreen(new OllamaUninstallScreen(this, OllamaSetupManager::uninstallOllama));
    }

    /** Opens a confirmation screen before deleting a model. */
    private void confirmDelete(String tag, long sizeBytes) {
        // The freed size is mentioned only for a positive size, and the note about picking another
        // model only when this tag is the current one.
        String message = "This deletes it from your computer"
                + (sizeBytes > 0 ? " and frees " + OllamaProgressHud.bytes(sizeBytes) : "")
                + ". You can download it again later."
                + (isCurrent(tag) ? " Verity is using it, so it will pick another installed model by itself." : "");
        this.minecraft.setScreen(new ConfirmScreen(yes -> {
            if (yes) {
                OllamaSetupManager.deleteModel(tag);
            }
            // This returns here after either answer. setScreen runs init again, which rebuilds the
            // widgets and the list and starts a refresh.
            this.minecraft.setScreen(this);
        }, Component.literal("Delete " + tag + "?"), Component.literal(message),
                Component.literal("Delete").withStyle(ChatFormatting.RED), CommonComponents.GUI_CANCEL));
    }

    /** Only a running job that is neither deleting a model nor removing Ollama can be cancelled. */
    private static boolean cancellable(OllamaSetupManager.Snapshot job) {
        // Cancellation is decided from the job title: titles beginning "Deleting" or "Removing"
        // are excluded even while running.
        return job.phase() == OllamaSetupManager.Phase.RUNNING
                && !job.title().startsWith("Deleting") && !job.title().startsWith("Removing");
    }

    /**
     * This is rebuilt on every frame in updateButtons, so a toggle made with the keybind shows at
     * once.
     */
    private static Component hudLabel() {
        return Component.literal("HUD [" + OllamaProgressHud.keyName() + "]: "
                + (OllamaProgressHud.isVisible() ? "On" : "Off"));
    }

    /** Whether Verity is already configured to run on this tag, compared case-insensitively after
     * normalising both tags with {@link OllamaModels#withTag}. */
    private static boolean isCurrent(String tag) {
        // This is false whenever the provider is not OLLAMA, even if the configured model name
        // matches.
        return VerityConfig.AI_PROVIDER.get() == AiProvider.OLLAMA
                && OllamaModels.withTag(VerityConfig.AI_MODEL.get())
                .equalsIgnoreCase(OllamaModels.withTag(tag));
    }

    /** Whether {@code tag} is already on this computer, compared after normalising with
     * {@link OllamaModels#withTag}. Lets **Use** skip a pointless download. */
    private boolean isInstalled(String tag) {
        // This checks the latest installed list. That list is empty while no server answers, so
        // until then every row offers Download.
        String wanted = OllamaModels.withTag(tag);
        for (OllamaApi.InstalledModel m : this.installed) {
            if (OllamaModels.withTag(m.name()).equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    private void updateButtons() {
        Status s = this.status;
        OllamaSetupManager.Snapshot job = OllamaSetupManager.snapshot();
        boolean busy = OllamaSetupManager.isBusy();

        // Install/start is offered only when no job is running and a local server is down.
        if (busy) {
            this.installButton.setMessage(Component.literal("Working..."));
            this.installButton.active = false;
        } else if (s == null) {
            this.installButton.setMessage(Component.literal("Checking..."));
            this.installButton.active = false;
        } else if (s.running()) {
            this.installButton.setMessage(Component.literal(
                    "Ollama Ready").withStyle(ChatFormatting.GREEN));
            this.installButton.active = false;
        } else if (!s.local()) {
            // Verity only starts a server it can see; it cannot start one on another machine.
            this.installButton.setMessage(Component.literal("Server Offline"));
            this.installButton.active = false;
        } else {
            this.installButton.setMessage(Component.literal(s.installed() ? "Start Ollama" : "Install Ollama"));
            this.installButton.active = true;
        }
        this.cancelButton.active = cancellable(job);
        // Only a copy Verity installed can be removed; one the user installed belongs to them.
        this.removeButton.active = !busy && s != null && s.local() && s.managed();
        this.hudButton.setMessage(hudLabel());
    }

    // ---------------------------------------------------------------------------------------------
    // Rendering
    // ---------------------------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Button labels are recomputed before drawing, so they match this frame's status and job.
        updateButtons();
        this.renderBackground(gfx);

        // The list is drawn first, so the text and progress panel sit above it. super.render draws
        // the buttons last.
        this.list.render(gfx, mouseX, mouseY, partialTick);

        gfx.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        gfx.drawCenteredString(this.font, statusLine(), this.width / 2, 20, 0xFFFFFF);

        OllamaSetupManager.Snapshot job = OllamaSetupManager.snapshot();
        // The panel sits between the button row and the list: text at y=56 and a bar from y=66 to
        // 69.
        if (OllamaProgressHud.shouldShow(job)) {
            int w = Math.min(360, this.width - 20);
            int x = (this.width - w) / 2;
            // A running job shows live statistics; any other phase shows the job's detail text.
            String line = job.title() + "  -  " + (job.phase() == OllamaSetupManager.Phase.RUNNING
                    ? OllamaProgressHud.stats(job) : job.detail());
            // Red is used for FAILED, green for DONE and amber otherwise; the same colour fills
            // the bar.
            int color = job.phase() == OllamaSetupManager.Phase.FAILED ? 0xFFFF7070
                    : job.phase() == OllamaSetupManager.Phase.DONE ? 0xFF77FF77 : 0xFFFFE08A;
            gfx.drawString(this.font, OllamaProgressHud.ellipsize(this.font, line, w), x, 56, color, false);
            gfx.fill(x, 66, x + w, 69, 0xFF2C2C32);
            // DONE forces a full bar. A fraction of zero or less draws no fill, and for example
            // w=360 with f=0.25 fills 90 pixels.
            float f = job.phase() == OllamaSetupManager.Phase.DONE ? 1F : job.fraction();
            if (f > 0) {
                gfx.fill(x, 66, x + Math.round(w * f), 69, color);
            }
        }
        super.render(gfx, mouseX, mouseY, partialTick);
    }

    private Component statusLine() {
        Status s = this.status;
        if (s == null) {
            return Component.literal("Looking for Ollama...").withStyle(ChatFormatting.GRAY);
        }
        MutableComponent line;
        if (s.running()) {
            line = Component.literal("Ollama " + s.version() + " is running").withStyle(ChatFormatting.GREEN);
        } else if (!s.local()) {
            line = Component.literal("No Ollama server at " + s.endpoint()).withStyle(ChatFormatting.RED);
        } else if (s.installed()) {
            line = Component.literal("Ollama is installed but not running").withStyle(ChatFormatting.GOLD);
        } else {
            line = Component.literal("Ollama is not installed").withStyle(ChatFormatting.RED);
        }
        // Also say which model Verity uses.
        AiProvider provider = VerityConfig.AI_PROVIDER.get();
        String model = VerityConfig.AI_MODEL.get();
        line.append(Component.literal("   Verity uses: ").withStyle(ChatFormatting.GRAY));
        // Another provider is shown by its enum name, with a hint that Use switches to Ollama.
        if (provider != AiProvider.OLLAMA) {
            line.append(Component.literal(provider.name() + " (press Use to switch to a local model)")
                    .withStyle(ChatFormatting.WHITE));
        } else {
            // Blank means automatic selection, which is worth showing rather than hiding.
            line.append(Component.literal(model == null || model.isBlank() ? "automatic" : model)
                    .withStyle(ChatFormatting.WHITE));
        }
        return line;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.back.get());
    }

    // ---------------------------------------------------------------------------------------------
    // List rows
    // ---------------------------------------------------------------------------------------------

    private static final class ModelList extends ContainerObjectSelectionList<Row> {
        /**
         * The row height is fixed for every row type, so headers, info lines and model rows all
         * take 26 pixels.
         */
        ModelList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, bottom, itemHeight);
        }

        /**
         * These two methods expose the list's protected entry methods to the outer screen.
         */
        void clear() {
            this.clearEntries();
        }

        void add(Row row) {
            this.addEntry(row);
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 360 wide and 24 narrower than width. With width at 400 the
            // row width is 360.
            return Math.min(360, this.width - 24);
        }

        @Override
        protected int getScrollbarPosition() {
            // With width at 400 this gives 200 + 180 + 6 = 386, which is 6 past the right edge
            // of a centred 360-wide row.
            return this.width / 2 + this.getRowWidth() / 2 + 6;
        }
    }

    /**
     * Common base so that a single list can hold info rows, headers and model rows.
     */
    private abstract static class Row
            extends ContainerObjectSelectionList.Entry<Row> {}

    /** Non-interactive text row. */
    private final class InfoRow extends Row {
        private final String text;

        InfoRow(String text) {
            this.text = text;
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            // The text is indented 8 pixels and shortened with an ellipsis to fit the rest of the
            // row width.
            g.drawString(font, OllamaProgressHud.ellipsize(font, this.text, width - 8), left + 8, top + 8,
                    0xFFAAAAAA, false);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    /** A section heading. */
    private final class HeaderRow extends Row {
        private final Component text;

        HeaderRow(Component text) {
            this.text = text;
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Drawn at top+12, in the lower half of the 26-pixel row, which leaves a gap above
            // each section.
            g.drawString(font, this.text, left + 2, top + 12, 0xFFFFFF, false);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    /** A model, with a button that reads "Download", "Use", "In Use" or a progress readout. */
    private final class ModelRow extends Row {
        private final String tag;
        private final String detail;
        private final String note;
        private final boolean warn;
        private final Button button;
        /**
         * Stays null for recommended rows, and every use checks for that.
         */
        private final Button deleteButton;

        ModelRow(String tag, String detail, String note, boolean warn, long sizeBytes) {
            this.tag = tag;
            this.detail = detail;
            this.note = note;
            this.warn = warn;
            // The zero position is only a placeholder: render sets the label, active flag and
            // position on every frame.
            this.button = Button.builder(Component.literal("Download"), b -> press())
                    .bounds(0, 0, 74, 20).build();
            // Recommended rows pass -1: nothing is on disk to delete for them.
            this.deleteButton = sizeBytes < 0 ? null : Button.builder(
                            Component.literal("Delete").withStyle(ChatFormatting.RED),
                            b -> confirmDelete(tag, sizeBytes))
                    .bounds(0, 0, 44, 20)
                    .tooltip(Tooltip.create(Component.literal("Deletes " + tag + " from this computer"
                            + (sizeBytes > 0 ? " and frees " + OllamaProgressHud.bytes(sizeBytes) : "") + ".")))
                    .build();
        }

        /**
         * True only while a job is busy and its active model normalises, with withTag, to this
         * row's tag.
         */
        private boolean downloadingThis() {
            return OllamaSetupManager.isBusy()
                    && OllamaSetupManager.activeModel()
                    .map(t -> OllamaModels.withTag(t).equalsIgnoreCase(OllamaModels.withTag(tag)))
                    .orElse(false);
        }

        private void press() {
            // Pressing does nothing for the current model or one already downloading, even if the
            // button was active on the last frame drawn.
            if (isCurrent(tag) || downloadingThis()) {
                return;
            }
            if (isInstalled(tag)) {
                // Already on this computer: select it and pre-load it in the background.
                OllamaSetupManager.selectModel(tag);
                AiAPI.warmUpOllamaAsync();
            } else {
                OllamaSetupManager.downloadModel(tag);
            }
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            // These are worked out on every frame, because the status, config and job can change
            // between frames.
            boolean current = isCurrent(tag);
            boolean have = isInstalled(tag);
            boolean downloading = downloadingThis();
            // Reachability of the server is what gates a download here.
            Status s = OllamaSetupScreen.this.status;
            // A download is allowed when a server answers, or on a local endpoint even before
            // Ollama is installed or running. This matches the "just pick a model below" hint; a
            // silent remote endpoint disables it.
            boolean canDownload = s != null && (s.running() || s.local());

            if (downloading) {
                OllamaSetupManager.Snapshot job = OllamaSetupManager.snapshot();
                float f = job.fraction();
                // A percentage is shown only while a download reports progress.
                this.button.setMessage(Component.literal(
                        f >= 0 && job.title().startsWith("Downloading") ? (int) (f * 100) + "%" : "Working..."));
                this.button.active = false;
            } else if (current) {
                this.button.setMessage(Component.literal("In Use").withStyle(ChatFormatting.GREEN));
                this.button.active = false;
            } else if (have) {
                this.button.setMessage(Component.literal("Use"));
                this.button.active = true;
            } else {
                this.button.setMessage(Component.literal("Download"));
                this.button.active = canDownload;
            }

            if (hovering) {
                g.fill(left - 2, top - 1, left + width + 2, top + height - 1, 0x22FFFFFF);
            }
            // With both buttons, 74 + 44 + 4 = 122 pixels are reserved, so a 360-wide row leaves
            // 360 - 122 - 12 = 226 for text.
            int buttonsWidth = this.button.getWidth()
                    + (this.deleteButton != null ? this.deleteButton.getWidth() + 4 : 0);
            int textWidth = width - buttonsWidth - 12;
            String name = this.tag + (current ? "  (current)" : "");
            g.drawString(font, OllamaProgressHud.ellipsize(font, name, textWidth), left + 4, top + 2,
                    current ? 0xFF77FF77 : 0xFFFFFFFF, false);
            int nameWidth = font.width(OllamaProgressHud.ellipsize(font, name, textWidth));
            // The detail is drawn only if it fits completely after the name plus 8 pixels;
            // otherwise it is left out rather than shortened.
            if (nameWidth + 8 + font.width(this.detail) < textWidth) {
                g.drawString(font, this.detail, left + 4 + nameWidth + 8, top + 2, 0xFF8FA8C8, false);
            }
            String second = this.note;
            int secondColor = this.warn ? 0xFFFF9A5A : 0xFFA0A0A0;
            // While this model downloads, live statistics replace the capability note, in amber.
            if (downloading) {
                second = OllamaProgressHud.stats(OllamaSetupManager.snapshot());
                secondColor = 0xFFFFE08A;
            }
            g.drawString(font, OllamaProgressHud.ellipsize(font, second, textWidth), left + 4, top + 13, secondColor, false);

            // Use sits 2 pixels from the right edge of the row, and Delete sits 4 pixels to its
            // left.
            this.button.setX(left + width - this.button.getWidth() - 2);
            this.button.setY(top + 1);
            this.button.render(g, mouseX, mouseY, partialTick);

            if (this.deleteButton != null) {
                // Deleting waits until no job is running and the server answers.
                this.deleteButton.active = !downloading && !OllamaSetupManager.isBusy()
                        && s != null && s.running();
                this.deleteButton.setX(this.button.getX() - this.deleteButton.getWidth() - 4);
                this.deleteButton.setY(top + 1);
                this.deleteButton.render(g, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // The buttons must be listed as children so that the list passes clicks to them.
            return this.deleteButton != null ? List.of(this.deleteButton, this.button) : List.of(this.button);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return this.deleteButton != null ? List.of(this.deleteButton, this.button) : List.of(this.button);
        }
    }
}
