// Stand-in for Minecraft's Blocks: the block kinds of the flat stand-in world.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block("air", false, false, null, false, Set.of());
    public static final Block BEDROCK = new Block("bedrock", true, true, null, false, Set.of());
    public static final Block DIRT = new Block("dirt", true, true, null, false, Set.of());
    public static final Block GRASS_BLOCK = new Block("grass_block", true, true, null, false, Set.of());
    public static final Block STONE = new Block("stone", true, true, null, false, Set.of());
    public static final Block GLASS = new Block("glass", true, false, null, false, Set.of());
    public static final Block OAK_LEAVES = new Block("oak_leaves", true, false, null, false, Set.of(BlockTags.LEAVES));
    public static final Block MAGMA_BLOCK = new Block("magma_block", true, true, null, true, Set.of());
    public static final Block WATER = new Block("water", false, false, "water", false, Set.of());
    public static final Block LAVA = new Block("lava", false, false, "lava", true, Set.of());

    private Blocks() {}
}
