// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (the library is not available here).
package com.mojang.brigadier.exceptions;

/** Thrown when a command line cannot be parsed or an argument cannot be resolved. */
public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructors take a CommandExceptionType and a Message, not a String.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
