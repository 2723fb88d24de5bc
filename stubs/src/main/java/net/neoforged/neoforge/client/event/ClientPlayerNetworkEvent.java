// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (NeoForge is not available here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * LoggingOut carries no player or connection here, unlike NeoForge's.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves a world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
