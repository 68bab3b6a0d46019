// Stand-in for Minecraft's Component: a literal or translated text, resolved through Language with %s taking the arguments in order.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() {
        if (!translate) return text;
        String format = Language.getOrDefault(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int from = 0;
        // Only plain %s is replaced, in order; Minecraft also handles positional %1$s and the %%
        // escape, which stay as written here.
        for (int at; (at = format.indexOf("%s", from)) >= 0; from = at + 2) {
            Object arg = next < args.length ? args[next++] : "";
            out.append(format, from, at).append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(format.substring(from)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
