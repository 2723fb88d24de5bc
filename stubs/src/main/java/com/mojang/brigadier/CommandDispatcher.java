// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher (the library is not available here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the registered command tree and runs typed command lines against it. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs a command line (no leading slash, tokens separated by whitespace) for {@code source}.
     * Each token must match a child of the previous node that the source may use (exact words are
     * tried before arguments); the last node's command is run and its result returned.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.strip();
        if (trimmed.isEmpty()) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        // Blanks are stripped at both ends here, and any whitespace run splits tokens; Brigadier
        // reads the line as given, with one space between arguments.
        for (String token : trimmed.split("\\s+")) {
            node = findChild(node, token, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> findChild(CommandNode<S> node, String token, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        List<CommandNode<S>> candidates = node.getChildren().stream()
                .filter(child -> child.canUse(source))
                .sorted(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)))
                .toList();
        CommandSyntaxException argumentError = null;
        for (CommandNode<S> child : candidates) {
            try {
                if (child.parse(token, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                argumentError = e;
            }
        }
        if (argumentError != null) {
            throw argumentError;
        }
        throw new CommandSyntaxException(UNKNOWN + ": unexpected '" + token + "'");
    }
}
