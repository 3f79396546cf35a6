// Stand-in for Minecraft's Block: a block kind with the few properties the mod asks about.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final BlockState state;

    /**
     * @param solid    a full cube: collides, has sturdy faces
     * @param occludes hides what is behind it (glass and leaves do not)
     * @param fluid    "water", "lava" or null
     * @param dangerous hurts an entity standing in it
     */
    Block(String id, boolean solid, boolean occludes, String fluid, boolean dangerous, Set<TagKey<Block>> tags) {
        this.id = id;
        this.state = new BlockState(this, solid, occludes, fluid, dangerous, tags);
    }

    public BlockState defaultBlockState() {
        return this.state;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}
