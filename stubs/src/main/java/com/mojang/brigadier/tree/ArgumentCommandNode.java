// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.ArgumentCommandNode (the library is not available here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

/** A node whose token is parsed by an {@link ArgumentType} and stored under the node's name. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
        super(requirement, command);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean parse(String token, Map<String, Object> arguments) throws CommandSyntaxException {
        arguments.put(name, type.parse(token));
        return true;
    }
}
