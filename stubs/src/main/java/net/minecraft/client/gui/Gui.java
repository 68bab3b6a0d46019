// Stand-in for Minecraft's Gui: keeps the title, subtitle, action-bar text and times, and prints each with every chat line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Gui {
    /** Every line shown, as "chat: ...", "title: ...", "subtitle: ..." or "actionbar: ...". */
    public final List<String> shown = new ArrayList<>();
    public Component title;
    public Component subtitle;
    public Component overlayMessage;
    public int fadeIn, stay, fadeOut;

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public void setTitle(Component title) {
        this.title = title;
        show("title", title);
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        show("subtitle", subtitle);
    }

    /**
     * animateColor is ignored here, whereas Minecraft's Gui uses it to cycle the action-bar text
     * colour.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        show("actionbar", message);
    }

    public void chat(Component message) {
        show("chat", message);
    }

    private void show(String kind, Component text) {
        String line = kind + ": " + text.getString();
        shown.add(line);
        System.out.println(line);
    }
}
