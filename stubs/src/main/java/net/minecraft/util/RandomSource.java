// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game is not available here).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    boolean nextBoolean();

    double nextGaussian();

    /** A seeded source, so a run can be repeated. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            public double nextDouble() {
                return random.nextDouble();
            }

            public float nextFloat() {
                return random.nextFloat();
            }

            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }
}
