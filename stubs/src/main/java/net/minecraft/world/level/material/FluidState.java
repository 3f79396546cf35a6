// Stand-in for Minecraft's FluidState: the fluid in a block, if any.
package net.minecraft.world.level.material;

public class FluidState {
    private final String fluid;

    public FluidState(String fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return this.fluid == null;
    }

    /** "water" or "lava"; null when empty. */
    public String fluid() {
        return this.fluid;
    }
}
