// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (NeoForge is not available here).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game's bus; it refuses events that belong on a mod bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getSimpleName() + " is a mod bus event and cannot be used on the game bus");
        }
    }).build();

    private NeoForge() {}
}
