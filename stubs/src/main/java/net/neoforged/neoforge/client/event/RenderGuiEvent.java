// Stand-in for NeoForge's RenderGuiEvent: Post comes after the HUD is drawn each frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    public static class Post extends RenderGuiEvent {
    }
}
