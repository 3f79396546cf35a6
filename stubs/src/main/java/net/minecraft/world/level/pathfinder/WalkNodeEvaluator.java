// Stand-in for Minecraft's WalkNodeEvaluator: a plain path type for one block.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class WalkNodeEvaluator {
    private WalkNodeEvaluator() {}

    /** Solid: BLOCKED; fluid: WATER or LAVA; open with solid ground below: WALKABLE; else OPEN. */
    public static BlockPathTypes getBlockPathTypeStatic(Level level, BlockPos.MutableBlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.blocksMotion()) return BlockPathTypes.BLOCKED;
        if (!state.getFluidState().isEmpty()) {
            return "lava".equals(state.getFluidState().fluid()) ? BlockPathTypes.LAVA : BlockPathTypes.WATER;
        }
        return level.getBlockState(pos.below()).blocksMotion() ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
    }
}
