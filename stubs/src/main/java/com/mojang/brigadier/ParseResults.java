// Stand-in for Brigadier's ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * What {@link CommandDispatcher#parse} found: the last node reached, where the unread text starts,
 * the arguments parsed on the way, and the error that stopped it (null when the whole input was read).
 */
public class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;
    final int cursor;
    final Map<String, Object> arguments;
    final CommandSyntaxException error;

    ParseResults(String input, S source, CommandNode<S> node, int cursor,
                 Map<String, Object> arguments, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.cursor = cursor;
        this.arguments = arguments;
        this.error = error;
    }
}
