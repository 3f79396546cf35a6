// Stand-in for Brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

/** A command that cannot be parsed or run; the message says why in plain words. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
