// Stand-in for Minecraft's client (the Minecraft class): holds the open screen, the options,
// the player and the HUD, and runs the client side of a tick, a frame and a key press for the
// host's text terminal.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    public final ForgeGui gui = new ForgeGui();
    /** The renderer of each entity type. */
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final TextureManager textureManager = new TextureManager();
    /** The GUI-scaled size of a 1920x1080 window at GUI scale 2. */
    private final int width = 960;
    private final int height = 540;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, this.width, this.height);
    }

    /** One client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.screen != null) this.screen.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the open screen with what mods draw over it, or else the in-world HUD. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics();
        Screen screen = this.screen;
        if (screen != null) {
            screen.render(graphics, -1, -1, 0);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        } else {
            this.gui.render(graphics, this.width, this.height);
        }
        return graphics;
    }

    /** A key press goes to the open screen, or else to the key mappings bound to it. */
    public void keyPress(int keyCode) {
        Screen screen = this.screen;
        if (screen != null) {
            if (!screen.keyPressed(keyCode, 0, 0)) {
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, keyCode, 0, 0));
            }
            return;
        }
        this.options.keyMappings.stream().filter(k -> k.matches(keyCode, 0)).forEach(KeyMapping::click);
    }
}
