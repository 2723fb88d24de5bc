// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (NeoForge is not available here).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
