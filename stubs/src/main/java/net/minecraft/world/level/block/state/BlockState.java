// Stand-in for Minecraft's BlockState: one state per block kind.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean solid;
    private final boolean occludes;
    private final FluidState fluid;
    private final boolean dangerous;
    private final Set<TagKey<Block>> tags;

    public BlockState(Block block, boolean solid, boolean occludes, String fluid, boolean dangerous, Set<TagKey<Block>> tags) {
        this.block = block;
        this.solid = solid;
        this.occludes = occludes;
        this.fluid = new FluidState(fluid);
        this.dangerous = dangerous;
        this.tags = tags;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return this.tags.contains(tag);
    }

    /** Whether the block collides as a full cube. */
    public boolean blocksMotion() {
        return this.solid;
    }

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        // Ignores level, position and face and answers from the solid flag alone, unlike
        // Minecraft, which judges sturdiness from the block's shape on that face.
        return this.solid;
    }

    public boolean canOcclude() {
        return this.occludes;
    }

    public FluidState getFluidState() {
        return this.fluid;
    }

    /** Whether standing in this block hurts (used by EntityType.isBlockDangerous). */
    public boolean isDangerous() {
        return this.dangerous;
    }

    @Override
    public String toString() {
        return this.block.toString();
    }
}
