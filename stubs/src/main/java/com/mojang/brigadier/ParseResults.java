// Stand-in for brigadier's ParseResults: where the input's words before the last one led in the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public final class ParseResults<S> {
    S source;
    CommandNode<S> node; // reached by all words but the last; null if they failed (see error)
    Map<String, Object> args;
    String last;
    CommandSyntaxException error;
}
