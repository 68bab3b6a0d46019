// Stand-in for brigadier's CommandSyntaxException: a command that cannot be parsed or run, with a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
