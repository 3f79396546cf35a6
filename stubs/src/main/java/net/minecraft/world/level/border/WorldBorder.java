// Stand-in for Minecraft's WorldBorder: a square centred on 0, 0.
package net.minecraft.world.level.border;

public class WorldBorder {
    private final double halfSize;

    public WorldBorder(double halfSize) {
        this.halfSize = halfSize;
    }

    public double getMinX() {
        return -this.halfSize;
    }

    public double getMaxX() {
        return this.halfSize;
    }

    public double getMinZ() {
        return -this.halfSize;
    }

    public double getMaxZ() {
        return this.halfSize;
    }
}
