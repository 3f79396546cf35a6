/*
 * Chooses where a demon appears around a player. find first tries a 16–32 block ring with 64
 * random samples, and only if that yields nothing tries a 10–16 block ring with 32 samples. Each
 * sample column is probed up and down from the player's height. checkPosition needs sturdy dry
 * ground and a WALKABLE path type, then tries a standing box before a crawling box. Candidates are
 * then filtered by sight through glass and by distance from players and the existing demon, and
 * the best-scoring one is returned as a Placement whose apply sets posture and position.
 */
package eldalia.verity.entity.demon;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import eldalia.verity.entity.ModEntities;

public final class DemonSpawnPlacement {
    /**
     * Heights from 8 below to 8 above the player's Y are probed, which is 17 heights per sample
     * column.
     */
    private static final int VERTICAL_SEARCH_RANGE = 8;

    private DemonSpawnPlacement() {
    }

    @Nullable
    public static Placement find(ServerLevel level, Player player, @Nullable VerityDemonEntity demon) {
        // A null result means neither ring held a usable spot. demon may be null, in which case
        // the spacing check against the existing demon is skipped.
        Placement behindGlassOrVisible = findInRing(level, player, demon, 16.0D, 32.0D, 64);
        if (behindGlassOrVisible != null) return behindGlassOrVisible;

        // Nothing found in the wide ring; try a closer one.
        return findInRing(level, player, demon, 10.0D, 16.0D, 32);
    }

    @Nullable
    private static Placement findInRing(ServerLevel level, Player player, @Nullable VerityDemonEntity demon,
                                        double minHorizontalDistance, double maxHorizontalDistance, int samples) {
        Placement best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // A random start angle plus per-sample jitter spreads the samples evenly round the circle.
        // Sample i falls in the slice from i to i+1 times 2π/samples; with 64 samples each slice
        // is about 5.6 degrees.
        double startAngle = level.random.nextDouble() * Math.PI * 2.0D;
        // The look vector is flattened to the horizontal plane so that looking up or down does not
        // change the facing term of the score.
        Vec3 playerLook = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D).normalize();

        for (int sample = 0; sample < samples; sample++) {
            double candidateAngle = startAngle
                + ((sample + level.random.nextDouble()) * Math.PI * 2.0D / samples);
            double candidateDistance = minHorizontalDistance
                + level.random.nextDouble() * (maxHorizontalDistance - minHorizontalDistance);
            BlockPos column = BlockPos.containing(
                player.getX() + Math.cos(candidateAngle) * candidateDistance,
                player.getY(),
                player.getZ() + Math.sin(candidateAngle) * candidateDistance
            );

            for (int step = 0; step <= VERTICAL_SEARCH_RANGE * 2; step++) {
                // Offsets alternate outward from the player's height: step 0→0, 1→+1, 2→−1, 3→+2,
                // 4→−2, … 16→−8.
                int yOffset = step == 0 ? 0 : ((step + 1) / 2) * (step % 2 == 0 ? -1 : 1);
                BlockPos feetPos = column.above(yOffset);
                Vec3 feetPosition = Vec3.atBottomCenterOf(feetPos);
                Vec3 playerDirection = feetPosition.subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
                double horizontalDistance = playerDirection.length();

                // The distance is rechecked from the block's bottom centre, because snapping the
                // sample to a block can move it just outside the ring.
                if (horizontalDistance < minHorizontalDistance || horizontalDistance > maxHorizontalDistance) continue;
                // 64 is 8 squared, so any spot within 8 blocks of the existing demon is skipped.
                // The check below applies the same 8-block rule to every living, non-spectator
                // player.
                if (demon != null && feetPosition.distanceToSqr(demon.position()) < 64.0D) continue;

                Placement placement = checkPosition(level, feetPos, demon);
                if (placement == null) continue;

                Vec3 standingLookPoint = feetPosition.add(
                    0.0D,
                    VerityDemonEntity.getLookAnchorHeight(placement.crawling()),
                    0.0D
                );
                // The test point sits at the look-anchor height for the chosen posture, so only
                // spots where the player could see that point, glass allowed, survive.
                if (!VerityDemonEntity.hasLineOfSightThroughGlass(player, standingLookPoint)) continue;
                if (level.players().stream().anyMatch(other -> other.isAlive()
                    && !other.isSpectator()
                    && other.distanceToSqr(feetPosition) < 64.0D
                )) {
                    continue;
                }

                // The score favours spots 22 blocks away (−0.5 per block off), at the player's
                // height (−2 per block of offset), behind the player (directly ahead costs 4,
                // directly behind gains 4), and standing over crawling (−1). For example, a
                // standing spot 22 blocks away, level with the player and directly behind scores
                // +4.
                double score = -Math.abs(horizontalDistance - 22.0D) * 0.5D
                    - Math.abs(yOffset) * 2.0D
                    - playerLook.dot(playerDirection.normalize()) * 4.0D
                    - (placement.crawling() ? 1.0D : 0.0D);
                if (score > bestScore) {
                    bestScore = score;
                    best = placement;
                }
            }
        }

        return best;
    }

    @Nullable
    private static Placement checkPosition(ServerLevel level, BlockPos feetPos, @Nullable VerityDemonEntity demon) {
        // Positions at or below the minimum build height are rejected, since the ground block
        // would lie outside the world, as are positions in unloaded chunks.
        if (feetPos.getY() <= level.getMinBuildHeight() || !level.isLoaded(feetPos)) return null;

        BlockPos ground = feetPos.below();
        BlockState groundState = level.getBlockState(ground);
        if (!groundState.isFaceSturdy(level, ground, Direction.UP)
            || groundState.is(BlockTags.LEAVES)
            || !groundState.getFluidState().isEmpty()) {
            return null;
        }

        BlockPathTypes pathType = WalkNodeEvaluator.getBlockPathTypeStatic(level, feetPos.mutable());
        if (pathType != BlockPathTypes.WALKABLE) return null;

        // The standing box is tried first; the crawling box is tried only when standing does not
        // fit.
        if (hasClearance(level, feetPos, demon, false)) return new Placement(feetPos, false);
        if (hasClearance(level, feetPos, demon, true)) return new Placement(feetPos, true);
        return null;
    }

    private static boolean hasClearance(ServerLevel level, BlockPos feetPos,
                                        @Nullable VerityDemonEntity demon, boolean crawling) {
        EntityDimensions dimensions = VerityDemonEntity.getSpawnDimensions(crawling);
        AABB box = dimensions.makeBoundingBox(Vec3.atBottomCenterOf(feetPos));
        // The whole body box must stay under the build limit and inside the world border.
        if (box.maxY > level.getMaxBuildHeight()) return false;
        if (box.minX < level.getWorldBorder().getMinX() || box.maxX > level.getWorldBorder().getMaxX()
            || box.minZ < level.getWorldBorder().getMinZ() || box.maxZ > level.getWorldBorder().getMaxZ()) {
            return false;
        }

        BlockPos boxMin = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos boxMax = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // Chunks under the box plus a one-block horizontal margin must be loaded before the
        // collision query runs.
        if (!level.hasChunksAt(boxMin.offset(-1, 0, -1), boxMax.offset(1, 0, 1))) return false;
        if (!level.noCollision(demon, box)) return false;

        // Reject any fluid or block that is dangerous to the demon inside its body.
        for (BlockPos occupied : BlockPos.betweenClosed(boxMin, boxMax)) {
            BlockState state = level.getBlockState(occupied);
            if (!state.getFluidState().isEmpty()
                || ModEntities.VERITY_DEMON_ENTITY.get().isBlockDangerous(state)) {
                return false;
            }
        }

        return true;
    }

    /**
     * apply sets the crawl state before moveTo, so the demon's posture matches the box that passed
     * the clearance check.
     */
    public record Placement(BlockPos pos, boolean crawling) {
        public void apply(VerityDemonEntity demon) {
            demon.setCrawling(crawling);
            demon.moveTo(Vec3.atBottomCenterOf(pos));
        }
    }
}
