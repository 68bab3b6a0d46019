// Stand-in for brigadier's CommandDispatcher: holds the command tree, runs typed commands and offers suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> p = parse(input, source);
        if (p.error != null) throw p.error;
        CommandNode<S> end = step(p.node, p.last, source, p.args);
        if (end.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return end.getCommand().run(new CommandContext<>(source, p.args));
    }

    public ParseResults<S> parse(String input, S source) {
        // Cutting at single spaces keeps every argument to one word, where brigadier's reader also
        // takes quoted and greedy strings.
        String[] words = input.split(" ", -1);
        ParseResults<S> p = new ParseResults<>();
        p.source = source;
        p.args = new HashMap<>();
        p.last = words[words.length - 1];
        p.node = root;
        try {
            for (int i = 0; i < words.length - 1; i++) p.node = step(p.node, words[i], source, p.args);
        } catch (CommandSyntaxException e) {
            p.node = null;
            p.error = e;
        }
        return p;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        List<Suggestion> found = new ArrayList<>();
        for (CommandNode<S> child : parse.node == null ? List.<CommandNode<S>>of() : parse.node.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            // Literal names match the typed prefix case-sensitively here; brigadier compares them
            // in lower case.
            if (child.getType() == null && child.getName().startsWith(parse.last)) {
                found.add(new Suggestion(child.getName()));
            } else if (child.getSuggestionsProvider() != null) {
                try {
                    found.addAll(child.getSuggestionsProvider().getSuggestions(new CommandContext<>(parse.source,
                            new HashMap<>(parse.args)), new SuggestionsBuilder(parse.last)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // a provider that fails offers nothing
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    // One word down: a usable literal of that name first, then a usable argument whose type parses it.
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command");
        for (CommandNode<S> child : node.getChildren())
            if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) return child;
        // The first argument child whose type parses the word wins; brigadier parses them all and
        // keeps the best.
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            try {
                args.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
