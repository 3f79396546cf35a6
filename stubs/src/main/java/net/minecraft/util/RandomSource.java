// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's is an interface.
 */
public class RandomSource {
    private final Random random = new Random();

    public double nextDouble() {
        return this.random.nextDouble();
    }
}
