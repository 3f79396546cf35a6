// Stand-in for Minecraft's LocalPlayer: the client player, whose messages go to the terminal.
package net.minecraft.client.player;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void displayClientMessage(Component message, boolean actionBar) {
        Main.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
