/*
 * Gives fractional 50 ms ticks since this class was initialised, independent of game ticks.
 */
package com.dorlefen;

final class ClientVisualClock {
    private static final long START_NANOS = System.nanoTime();
    private static final double NANOS_PER_TICK = 50_000_000.0;

    private ClientVisualClock() {}

    static double now() {
        return (System.nanoTime() - START_NANOS) / NANOS_PER_TICK;
    }
}
