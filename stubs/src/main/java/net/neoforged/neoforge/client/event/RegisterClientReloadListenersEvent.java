// Stand-in for NeoForge's RegisterClientReloadListenersEvent: posted once while the client loads its resources.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
}
