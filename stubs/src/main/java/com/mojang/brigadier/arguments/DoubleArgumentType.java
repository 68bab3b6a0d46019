// Stand-in for brigadier's DoubleArgumentType: a double argument bounded to [min, max].
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min, max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    public Double parse(String word) throws CommandSyntaxException {
        if (!word.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) throw new CommandSyntaxException("Invalid double '" + word + "'");
        double v = Double.parseDouble(word);
        if (v < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + v);
        if (v > max) throw new CommandSyntaxException("Double must not be more than " + max + ", found " + v);
        return v;
    }
}
