// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree. Input is words separated by single spaces, without a leading slash.
 * Children whose {@code requires} fails for the source are invisible to parsing and completion.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", source -> true, null);

    /** Adds a top-level command; one registered earlier under the same name is replaced. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // Brigadier merges a re-registered command into the existing node and keeps its earlier
        // children, but here the new tree replaces it whole.
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int start = 0;
        while (true) {
            int end = command.indexOf(' ', start);
            if (end < 0) end = command.length();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : visibleChildren(node, source)) {
                if (next != null || end == start) break;
                if (child instanceof LiteralCommandNode) {
                    if (command.substring(start, end).equals(child.getName())) next = child;
                    continue;
                }
                reader.setCursor(start);
                try {
                    Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                    int stop = reader.getCursor();
                    if (stop > start && (stop == command.length() || command.charAt(stop) == ' ')) {
                        arguments.put(child.getName(), value);
                        next = child;
                        end = stop;
                    } else if (argumentError == null) {
                        argumentError = new CommandSyntaxException("Invalid value for argument '"
                            + child.getName() + "': " + command.substring(start, end) + "<--[HERE]");
                    }
                } catch (CommandSyntaxException e) {
                    if (argumentError == null) argumentError = e;
                }
            }
            if (next == null) {
                CommandSyntaxException error;
                if (node != root && visibleChildren(node, source).isEmpty()) {
                    error = new CommandSyntaxException("Trailing arguments: '" + command.substring(start)
                        + "' after " + command.substring(0, start - 1));
                } else if (argumentError != null) {
                    error = argumentError;
                } else {
                    error = unknown(command.substring(0, end));
                }
                return new ParseResults<>(command, source, node, start, arguments, error);
            }
            node = next;
            if (end == command.length()) {
                return new ParseResults<>(command, source, node, end, arguments, null);
            }
            start = end + 1;
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the last node's command; its CommandSyntaxException passes through. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error != null) throw parse.error;
        Command<S> command = parse.node.getCommand();
        if (command == null) throw unknown(parse.input);
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    /** Completes the word after the last space, from the node that the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        S source = parse.source;
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> before = parse(input.substring(0, start), source);
        SuggestionsBuilder merged = new SuggestionsBuilder(input, start);
        if (before.cursor != start) return merged.buildFuture();
        CommandContext<S> context = new CommandContext<>(source, before.arguments);
        for (CommandNode<S> child : visibleChildren(before.node, source)) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                if (argument.getCustomSuggestions() == null) continue;
                try {
                    // join() waits for each provider on the calling thread, whereas Brigadier
                    // combines the providers' futures without blocking.
                    for (Suggestion s : argument.getCustomSuggestions()
                            .getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()) {
                        merged.suggest(s.getText());
                    }
                } catch (CommandSyntaxException | RuntimeException e) {
                    // A provider that fails contributes nothing.
                }
            } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(merged.getRemainingLowerCase())) {
                merged.suggest(child.getName());
            }
        }
        return merged.buildFuture();
    }

    /** Children the source may use, literals before arguments. */
    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) (child instanceof LiteralCommandNode ? literals : arguments).add(child);
        }
        literals.addAll(arguments);
        return literals;
    }

    /**
     * Brigadier reports parse failures through its built-in exception types, whose messages differ
     * from the plain text built here.
     */
    private static CommandSyntaxException unknown(String readSoFar) {
        return new CommandSyntaxException("Unknown or incomplete command: " + readSoFar + "<--[HERE]");
    }
}
