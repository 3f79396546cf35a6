// Stand-in for Minecraft's Level: a flat block map (bedrock, two dirt, grass at y -61) with
// blocks set on top of it, and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public class Level {
    public final boolean isClientSide;
    public final RandomSource random = new RandomSource();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder(29_999_984);

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = this.blocks.get(pos);
        if (set != null) return set;
        int y = pos.getY();
        return (y == -64 ? Blocks.BEDROCK : y == -63 || y == -62 ? Blocks.DIRT : y == -61 ? Blocks.GRASS_BLOCK : Blocks.AIR)
                .defaultBlockState();
    }

    /**
     * Flags are ignored and it always returns true; Minecraft returns false for unchanged or
     * out-of-world positions and updates neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        this.blocks.put(pos, state);
        return true;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /**
     * Only the height range is checked; Minecraft also needs the chunk loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight();
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    /** True when no solid block overlaps the box (entities do not collide here). */
    public boolean noCollision(Entity entity, AABB box) {
        // Each blocking block counts as a full cube; Minecraft uses its collision shape.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : this.entities) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /**
     * Never rejects duplicates; Minecraft refuses an entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) {
        return this.entities.add(entity);
    }

    /** Prints the sound as the terminal's speaker. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        Main.out.printf(java.util.Locale.ROOT, "[sound] %s at %.1f %.1f %.1f%n", sound.getLocation(), x, y, z);
    }
}
