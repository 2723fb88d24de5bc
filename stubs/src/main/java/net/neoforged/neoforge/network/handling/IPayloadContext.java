// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge is not available here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** What a payload handler gets besides the payload: a way onto the receiving side's main thread. */
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
