// Stand-in for Minecraft's ServerPlayer: the one op player of the integrated server; its chat
// goes to the terminal.
package net.minecraft.server.level;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        Main.out.println("[chat] " + message.getString());
    }

    /** As an op of level 4, as in a single-player world with cheats on. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4);
    }
}
