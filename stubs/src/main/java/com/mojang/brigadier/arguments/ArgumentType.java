// Stand-in for Mojang brigadier's com.mojang.brigadier.arguments.ArgumentType (the library is not available here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one whitespace-free token of a command line into a value of type T. */
public interface ArgumentType<T> {
    /**
     * Takes the token as a String; brigadier's parse reads from a StringReader.
     */
    T parse(String token) throws CommandSyntaxException;
}
