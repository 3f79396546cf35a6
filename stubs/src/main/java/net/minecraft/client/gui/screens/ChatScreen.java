// Stand-in for Minecraft's ChatScreen: the chat input line.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
    }
}
