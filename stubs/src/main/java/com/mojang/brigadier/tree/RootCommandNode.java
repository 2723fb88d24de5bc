// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.RootCommandNode (the library is not available here).
package com.mojang.brigadier.tree;

import java.util.Map;

/** The nameless top of a dispatcher's tree; it holds the registered commands and matches no token. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(source -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean parse(String token, Map<String, Object> arguments) {
        return false;
    }
}
