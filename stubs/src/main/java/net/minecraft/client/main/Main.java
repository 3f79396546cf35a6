// Stand-in for Minecraft's client entry point: the host that plays Minecraft + Forge in a text
// terminal. It loads the mod as Forge does, starts an integrated server with a flat world and
// one op player, and reads lines from standard input (see README.md). Chat, action-bar text,
// command failures and sounds are printed.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.isxander.yacl3.gui.YACLScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    /** Where everything the player would see or hear is printed. */
    public static PrintStream out = System.out;
    public static ServerLevel level;
    public static ServerPlayer player;
    public static CommandDispatcher<CommandSourceStack> commands;
    private static List<AbstractWidget> widgets = List.of();

    private Main() {}

    public static void main(String[] args) throws Exception {
        // As Minecraft does: --gameDir names the folder that holds config/ (here run/ by default).
        int dir = java.util.Arrays.asList(args).indexOf("--gameDir");
        start(Path.of(dir >= 0 ? args[dir + 1] : "run"));
        out.println("Ready. Lines: /<command>, tab <partial command>, tick [n], sleep <s>, tp <x> <y> <z>, "
                + "summon <entity id> <x> <y> <z>, mods, screen, click <n>, key <name>, set <option> = <value>, esc, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            run(line);
        }
        System.exit(0);
    }

    /** Starts the client, loads the mod and starts the integrated server, once per JVM. */
    public static synchronized void start(Path gameDir) throws Exception {
        if (level != null) return;
        Minecraft minecraft = new Minecraft();
        ModLoader.load(minecraft, gameDir);
        newWorld();
        minecraft.player = new LocalPlayer();
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** A new flat world with the player at its spawn. */
    public static void newWorld() {
        level = new ServerLevel();
        player = new ServerPlayer(level);
        player.setPos(0.5, -60, 0.5);
        level.addFreshEntity(player);
    }

    /** Runs one line of the terminal. */
    public static void run(String line) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "tab" -> {
                    String partial = line.stripLeading().substring(3).stripLeading().replaceFirst("^/", "");
                    List<Suggestion> found = commands.getCompletionSuggestions(
                            commands.parse(partial, player.createCommandSourceStack())).join().getList();
                    out.println("[suggestions] " + String.join(", ", found.stream().map(Suggestion::getText).toList()));
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "sleep" -> {
                    for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                        tick(1);
                        Thread.sleep(50);
                    }
                }
                case "tp" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "summon" -> {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
                    if (type == null) throw new IllegalArgumentException("Unknown entity " + words[1]);
                    Entity entity = type.create(level);
                    entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    level.addFreshEntity(entity);
                    out.println("Summoned new " + words[1]);
                }
                case "mods" -> {
                    minecraft.setScreen(MinecraftForge.CONFIG_SCREENS.values().iterator().next().apply(minecraft, minecraft.screen));
                    print(minecraft.render());
                }
                case "screen" -> print(minecraft.render());
                case "click" -> {
                    AbstractWidget widget = widgets.get(Integer.parseInt(words[1]) - 1);
                    if (!widget.active) throw new IllegalStateException("[" + widget.getMessage().getString() + "] is inactive");
                    widget.onClick(0, 0);
                    print(minecraft.render());
                }
                case "key" -> {
                    minecraft.keyPress(keyCode(words[1]));
                    if (minecraft.screen == null) tick(1);
                }
                case "set" -> {
                    String[] parts = line.stripLeading().substring(3).split("=", 2);
                    if (!(minecraft.screen instanceof YACLScreen screen)) throw new IllegalStateException("No config screen is open");
                    if (!screen.set(parts[0].trim(), parts[1].trim())) throw new IllegalArgumentException("No option " + parts[0].trim());
                    print(minecraft.render());
                }
                case "esc" -> {
                    minecraft.keyPress(InputConstants.KEY_ESCAPE);
                    print(minecraft.render());
                }
                default -> {
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                    commands.execute(line.trim().substring(1), player.createCommandSourceStack());
                }
            }
        } catch (CommandSyntaxException e) {
            out.println("[failure] " + e.getMessage());
        } catch (Exception e) {
            out.println("[error] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /** n ticks of the integrated server, each followed by a client tick. */
    public static void tick(int n) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            // Only each player's tickCount and the Forge player tick events advance here;
            // Minecraft's server would also tick the level and its entities.
            for (ServerPlayer p : level.players()) {
                p.tickCount++;
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            // The client tick runs on this thread right after each server tick, whereas Minecraft
            // runs the client and the integrated server on separate threads.
            minecraft.tick();
        }
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> InputConstants.KEY_ESCAPE;
            case "enter" -> 257;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException("Unknown key " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    /** Prints a frame line by line, top to bottom, numbering the widgets for click. */
    private static void print(GuiGraphics graphics) {
        List<Object> drawn = new ArrayList<>(graphics.drawn);
        drawn.sort(Comparator.comparingInt(Main::y));
        List<AbstractWidget> numbered = new ArrayList<>();
        for (int i = 0; i < drawn.size(); ) {
            int top = y(drawn.get(i));
            List<Object> line = new ArrayList<>();
            while (i < drawn.size() && y(drawn.get(i)) - top <= 3) line.add(drawn.get(i++));
            line.sort(Comparator.comparingInt(Main::x));
            StringBuilder sb = new StringBuilder(" ");
            for (Object item : line) {
                if (item instanceof GuiGraphics.Text text) {
                    sb.append("  ").append(text.text());
                    if (text.color() != null) sb.append(String.format(" {#%06X}", text.color()));
                } else {
                    AbstractWidget widget = (AbstractWidget) item;
                    numbered.add(widget);
                    sb.append("  ").append(numbered.size()).append(":[").append(widget.getMessage().getString())
                            .append(widget.active ? "]" : " (inactive)]");
                }
            }
            out.println(sb);
        }
        widgets = numbered;
    }

    private static int y(Object item) {
        return item instanceof GuiGraphics.Text text ? text.y() : ((AbstractWidget) item).getY();
    }

    private static int x(Object item) {
        return item instanceof GuiGraphics.Text text ? text.x() : ((AbstractWidget) item).getX();
    }
}
