// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent (NeoForge is not available here).
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus rather than on NeoForge.EVENT_BUS. */
public interface IModBusEvent {
}
