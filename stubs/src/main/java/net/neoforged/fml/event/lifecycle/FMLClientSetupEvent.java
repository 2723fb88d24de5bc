// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (NeoForge is not available here).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once the client is set up. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
