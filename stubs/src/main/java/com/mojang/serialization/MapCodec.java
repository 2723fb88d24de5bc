// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapCodec (not available here).
package com.mojang.serialization;

/** A type only in the mod: no data is ever read or written through it here. */
public abstract class MapCodec<A> {
}
