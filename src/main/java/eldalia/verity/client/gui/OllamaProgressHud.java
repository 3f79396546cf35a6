/*
 * Draws a download-progress panel from the setup manager's current snapshot, both in-world through
 * the HUD overlay and over open screens through the Render.Post handler. Each draw path takes a
 * fresh snapshot, checks the shared visible flag and shouldShow, sizes the panel with panelWidth
 * and then calls render. The static visible flag is flipped only by toggle, which the client tick
 * handler reaches in-world and the screen key handler reaches while a screen is open. The stats,
 * range, bytes and duration helpers turn the snapshot's counters into the bottom text line, and
 * ellipsize trims each line to the panel width.
 */
package eldalia.verity.client.gui;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.client.KeybindRegistry;
import eldalia.verity.ollama.OllamaSetupManager;

/**
 * Download-progress panel for {@link OllamaSetupManager}.
 * Drawn in-world through the {@link #HUD} overlay and on top of open screens (except the setup
 * screen) through {@link ScreenEvent.Render.Post}; it can be hidden/shown with a rebindable key.
 */
@Mod.EventBusSubscriber(modid = "verity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OllamaProgressHud {
    private static final int MIN_WIDTH = 200;
    private static final int PAD = 5;
    private static final long SHOW_DONE_MS = 8000;   // linger a bit after finishing
    /**
     * Failed runs stay on screen for 30 s, against 8 s for DONE and CANCELLED; shouldShow measures
     * both from the snapshot's finishedAtMs.
     */
    private static final long SHOW_FAILED_MS = 30000;

    /**
     * Both draw paths read this flag, and only toggle changes it, so one key press hides the panel
     * in-world and over screens alike.
     */
    private static boolean visible = true;

    private OllamaProgressHud() {
    }

    public static final IGuiOverlay HUD = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.getInstance();
        // Only in-world with the GUI shown; open screens get the panel from onScreenRender.
        if (mc.options.hideGui || mc.screen != null) return;
        OllamaSetupManager.Snapshot s = OllamaSetupManager.snapshot();
        if (!visible || !shouldShow(s)) return;
        int w = panelWidth(mc.font, s, width);
        // Moved down and centred while the debug overlay is shown.
        boolean debugShown = mc.options.renderDebug;
        int y = debugShown ? 40 : 6;
        // With the debug overlay the panel is centred, e.g. width 427 and w 200 give x = 113.
        int x = debugShown ? (width - w) / 2 : 6;
        render(graphics, mc.font, x, y, w, s, true);
    };

    public static boolean isVisible() {
        return visible;
    }

    public static void toggle() {
        visible = !visible;
        Minecraft mc = Minecraft.getInstance();
        // The chat line appears only when a player exists and the panel would currently show, so
        // toggling while nothing is displayed stays silent.
        if (mc.player != null && shouldShow(OllamaSetupManager.snapshot())) {
            mc.player.displayClientMessage(Component.literal(visible
                            ? "Ollama download progress shown"
                            : "Ollama download progress hidden - press " + keyName() + " to show it again")
                    .withStyle(ChatFormatting.YELLOW), true);
        }
    }

    /** The currently bound key, as shown on the hide hint. */
    public static String keyName() {
        // Upper-casing with Locale.ROOT keeps the key label the same whatever the default locale
        // is.
        return KeybindRegistry.TOGGLE_OLLAMA_PROGRESS.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
    }

    static boolean shouldShow(OllamaSetupManager.Snapshot s) {
        return switch (s.phase()) {
            case RUNNING -> true;
            // Elapsed time is the current clock minus finishedAtMs: after 9000 ms a DONE panel is
            // hidden but a FAILED one still shows.
            case DONE, CANCELLED -> System.currentTimeMillis() - s.finishedAtMs() < SHOW_DONE_MS;
            case FAILED -> System.currentTimeMillis() - s.finishedAtMs() < SHOW_FAILED_MS;
            case IDLE -> false;
        };
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Not drawn over the setup screen.
        if (event.getScreen() instanceof OllamaSetupScreen) return;
        OllamaSetupManager.Snapshot s = OllamaSetupManager.snapshot();
        if (!visible || !shouldShow(s)) return;
        Font font = Minecraft.getInstance().font;
        int w = panelWidth(font, s, event.getScreen().width);
        // The panel is right-aligned: on a 427-wide screen with w 200, x is 221 and the right edge
        // lands at 421.
        render(event.getGuiGraphics(), font, event.getScreen().width - w - PAD - 1, 6, w, s, true);
    }

    /** The hide/show key toggles the HUD in-world; open screens get it through onScreenKey. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each tick is processed once, and the loop drains every
        // queued click; two presses within a tick toggle twice and cancel out.
        if (event.phase != TickEvent.Phase.END) return;
        while (KeybindRegistry.TOGGLE_OLLAMA_PROGRESS.consumeClick()) {
            toggle();
        }
    }

    /** The hide/show key toggles the HUD while a screen is open. */
    @SubscribeEvent
    public static void onScreenKey(ScreenEvent.KeyPressed.Post event) {
        // Key presses meant as text input (chat, YACL screens, a focused edit box) must not
        // toggle the HUD.
        Screen screen = event.getScreen();
        if (screen instanceof ChatScreen || screen instanceof YACLScreen
                || screen.getFocused() instanceof EditBox) return;
        // The bound key is matched by key code and scan code, so rebinding takes effect here
        // without any other change.
        if (KeybindRegistry.TOGGLE_OLLAMA_PROGRESS.matches(event.getKeyCode(), event.getScanCode())) {
            toggle();
        }
    }

    private static String title(OllamaSetupManager.Snapshot s) {
        return s.title().isEmpty() ? "Ollama" : s.title();
    }

    private static String detail(OllamaSetupManager.Snapshot s) {
        // With a detail of "Pulling" and 2 queued, the line reads "Pulling  (+2 queued)".
        return s.queued() > 0 ? s.detail() + "  (+" + s.queued() + " queued)" : s.detail();
    }

    private static String hint() {
        return "[" + keyName() + "] hide";
    }

    static int panelWidth(Font font, OllamaSetupManager.Snapshot s, int screenWidth) {
        // The text width is the widest of the title row (title, 8 px gap, hint), the detail line
        // and the stats line.
        int text = Math.max(font.width(title(s)) + 8 + font.width(hint()),
                Math.max(font.width(detail(s)), font.width(stats(s))));
        int max = Math.max(MIN_WIDTH, screenWidth - 12);
        // Adding 14 matches the PAD * 2 + 4 that render subtracts for textW, so the widest line
        // fits exactly; the result is kept between 200 and screenWidth - 12, but never drops below
        // 200 even on a narrow screen.
        return Math.min(max, Math.max(MIN_WIDTH, text + 10 + 4));
    }

    /** Returns the total height consumed, so callers can stack or clear it. */
    static int render(GuiGraphics g, Font font, int x, int y, int width, OllamaSetupManager.Snapshot s,
                      boolean withHint) {
        int lineGap = 9 + 2;
        int titleY = y + PAD;
        int detailY = titleY + lineGap;
        int barY = detailY + lineGap;
        int barH = 5;
        int statsY = barY + barH + 3;
        // With PAD 5 and 9 taken as the text line height, the panel is always 48 px tall: title at
        // +5, detail at +16, bar at +27 and stats at +35.
        int height = statsY + 9 + PAD - 1 - y;
        // One accent per phase, used for both the stripe and the bar fill; the default branch
        // covers RUNNING and IDLE.
        int accent = switch (s.phase()) {
            case DONE -> 0xFF55DD55;
            case FAILED -> 0xFFE05050;
            case CANCELLED -> 0xFFB0B0B0;
            default -> 0xFFFFC83D;
        };

        g.fill(x, y, x + width, y + height, 0xC8101014);
        g.fill(x, y, x + 2, y + height, accent); // accent stripe

        int textX = x + PAD + 2;
        int textW = width - PAD * 2 - 4;
        int rightReserve = 0;
        if (withHint) {
            String hint = hint();
            int hw = font.width(hint);
            g.drawString(font, hint, x + width - PAD - hw, titleY, 0xFF8A8A8A, false);
            // The hint is right-aligned on the title row, and its width plus 6 px is reserved so
            // the title is shortened before it runs into the hint.
            rightReserve = hw + 6;
        }
        g.drawString(font, ellipsize(font, title(s), textW - rightReserve), textX, titleY, 0xFFFFFFFF, false);
        g.drawString(font, ellipsize(font, detail(s), textW), textX, detailY, 0xFFB8B8B8, false);

        int barX = textX, barW = textW;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF2C2C32);
        // DONE always shows a full bar; otherwise a negative fraction means no known total. For
        // example, barW 186 and frac 0.42 give a 78 px fill.
        float frac = s.phase() == OllamaSetupManager.Phase.DONE ? 1f : s.fraction();
        if (frac >= 0) {
            g.fill(barX, barY, barX + Math.round(barW * frac), barY + barH, accent);
        } else if (s.phase() == OllamaSetupManager.Phase.RUNNING) {
            // Unknown total size: a moving segment, so the display still reads as alive.
            int seg = barW / 4;
            // The segment moves one pixel per 6 ms over a cycle of barW + seg. For barW 186 and
            // seg 46, a 232 px cycle takes about 1.4 s; a and b clip it to the bar.
            int off = (int) ((System.currentTimeMillis() / 6) % (barW + seg)) - seg;
            int a = Math.max(barX, barX + off), b = Math.min(barX + barW, barX + off + seg);
            if (b > a) g.fill(a, barY, b, barY + barH, accent);
        }
        g.drawString(font, ellipsize(font, stats(s), barW), barX, statsY, 0xFFDDDDDD, false);

        return height;
    }

    /** Live download stats line: "42% 12.5/29.3 MB  8.2 MB/s  12s left", phase labels for the rest. */
    static String stats(OllamaSetupManager.Snapshot s) {
        // Phase labels come before any byte math, and a total of zero or less gets the generic
        // "Working..." label.
        if (s.phase() == OllamaSetupManager.Phase.FAILED) return "Open Local AI Setup to retry";
        if (s.phase() == OllamaSetupManager.Phase.CANCELLED) return "Downloaded parts are kept for next time";
        if (s.phase() == OllamaSetupManager.Phase.DONE) return "Done";
        if (s.total() <= 0) return "Working...";
        StringBuilder sb = new StringBuilder();
        // The cast truncates, so 0.999 shows as 99% rather than 100%.
        sb.append((int) (s.fraction() * 100)).append("% ").append(range(s.done(), s.total()));
        // Speed appears only above 1 B/s, and the time left only when etaSeconds is not negative.
        if (s.bytesPerSecond() > 1) {
            sb.append("  ").append(bytes((long) s.bytesPerSecond())).append("/s");
            long eta = s.etaSeconds();
            if (eta >= 0) sb.append("  ").append(duration(eta)).append(" left");
        }
        return sb.toString();
    }

    static String range(long done, long total) {
        // The unit is chosen from total so both numbers share it: 500 MB done of 1.2 GB reads
        // "0.50/1.20 GB".
        if (total >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2f/%.2f GB", done / 1e9, total / 1e9);
        if (total >= 1_000_000L) return String.format(Locale.ROOT, "%.1f/%.1f MB", done / 1e6, total / 1e6);
        // Below 1 MB each value picks its own unit, e.g. "512 B / 900 KB".
        return bytes(done) + " / " + bytes(total);
    }

    static String bytes(long b) {
        if (b >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2f GB", b / 1e9);
        if (b >= 1_000_000L) return String.format(Locale.ROOT, "%.1f MB", b / 1e6);
        // Kilobytes are rounded to whole numbers: 12,400 bytes gives "12 KB".
        if (b >= 1_000L) return String.format(Locale.ROOT, "%.0f KB", b / 1e3);
        return b + " B";
    }

    static String duration(long seconds) {
        // Seconds are dropped once hours are shown: 3725 gives "1h 2m", while 125 gives "2m 5s".
        if (seconds >= 3600) return seconds / 3600 + "h " + (seconds % 3600) / 60 + "m";
        if (seconds >= 60) return seconds / 60 + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String ell = "...";
        // The cut keeps room for "...". Math.max stops a negative width, so a very narrow column
        // yields just "...", even if that is wider than maxWidth.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ell))) + ell;
    }
}
