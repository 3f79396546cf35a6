// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which op level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    /** player is null for the server console. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(this.player, level);
    }

    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return this.player;
    }

    /**
     * broadcastToAdmins is ignored; Minecraft also tells other ops.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (this.player != null) this.player.sendSystemMessage(message.get());
        else Main.out.println("[server] " + message.get().getString());
    }

    /**
     * Prints to the terminal instead of sending red text to the source, as Minecraft does.
     */
    public void sendFailure(Component message) {
        Main.out.println("[failure] " + message.getString());
    }
}
