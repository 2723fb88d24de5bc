// Stand-in for Mojang brigadier's com.mojang.brigadier.Command (the library is not available here).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The action run when a command line ends at the node it is attached to. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's Command also defines SINGLE_SUCCESS = 1; this stub does not.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
