/*
 * Tests where DemonSpawnPlacement.find puts a demon relative to the player on a fresh flat world
 * whose ground level is y -60, with the player facing +Z. Four cases are covered. The first is the
 * wide ring, 16 to 32 blocks behind the player. The second is the narrow ring, 10 to 16 blocks,
 * which is used when the wide ring has no spot. The third is sight blocked by stone but not by
 * glass, and the fourth is the crawling pose chosen under a low ceiling, which apply then gives
 * the entity.
 */
package eldalia.verity.entity.demon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import eldalia.verity.Host;
import eldalia.verity.entity.ModEntities;

class DemonSpawnPlacementTest {
    private ServerPlayer player;

    @BeforeEach
    void world() throws Exception {
        player = Host.freshWorld();
        player.setYRot(0); // looking towards +Z
    }

    /**
     * Both corners are included, so fill with equal corners sets a single block.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) {
            Main.level.setBlock(pos, block.defaultBlockState(), 3);
        }
    }

    /**
     * Horizontal distance from the player to the bottom centre of the chosen block; height is
     * ignored, which matches how the ring bounds are checked.
     */
    private double distance(DemonSpawnPlacement.Placement placement) {
        Vec3 feet = Vec3.atBottomCenterOf(placement.pos());
        return Math.hypot(feet.x - player.getX(), feet.z - player.getZ());
    }

    private DemonSpawnPlacement.Placement find() {
        return DemonSpawnPlacement.find(Main.level, player, null);
    }

    @Test
    void onFlatGroundTheWideRingBehindThePlayer() {
        DemonSpawnPlacement.Placement placement = find();
        assertNotNull(placement);
        assertFalse(placement.crawling());
        assertEquals(-60, placement.pos().getY());
        assertTrue(distance(placement) >= 16 && distance(placement) <= 32, placement.pos().toString());
        // Yaw 0 faces +Z, so a spot behind the player has negative Z.
        assertTrue(placement.pos().getZ() < 0, "behind the player: " + placement.pos());
    }

    @Test
    void theNarrowRingWhenTheWideOneHoldsNoSpotAndNullWhenNeitherDoes() {
        // At y -40 there is no floor below the player in either ring, so find returns null.
        player.setPos(0.5, -40, 0.5);
        assertNull(find());
        // A stone disc of radius under 15.5 at y -41 gives a floor only inside the narrow ring:
        // the wide ring starts at 16, beyond the disc's edge, so any spot found must come from the
        // narrow ring.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                if (Math.hypot(x, z) < 15.5) fill(x, -41, z, x, -41, z, Blocks.STONE);
            }
        }
        DemonSpawnPlacement.Placement placement = find();
        assertNotNull(placement);
        // The demon's feet stand at -40, on top of the stone layer at -41.
        assertEquals(-40, placement.pos().getY());
        assertTrue(distance(placement) >= 10 && distance(placement) <= 16, placement.pos().toString());
    }

    @Test
    void glassDoesNotHideASpotButStoneDoes() {
        // Builds a closed 17-by-17 wall, ten blocks tall from -60 to -51, at plus and minus 8
        // around the player, so every ring spot, 10 or more blocks away, lies outside it. Glass
        // leaves a spot and stone leaves none; the stone pass overwrites the glass blocks.
        for (Block wall : new Block[] {Blocks.GLASS, Blocks.STONE}) {
            fill(-8, -60, -8, 8, -51, -8, wall);
            fill(-8, -60, 8, 8, -51, 8, wall);
            fill(-8, -60, -8, -8, -51, 8, wall);
            fill(8, -60, -8, 8, -51, 8, wall);
            assertEquals(wall == Blocks.GLASS, find() != null, wall.toString());
        }
    }

    @Test
    void underALowCeilingTheDemonCrawlsThere() {
        // The glass layer at -59 leaves one block of headroom above the ground everywhere within
        // 33 blocks, except a 3-by-3 gap at the origin, so any ring spot lies under a low ceiling.
        fill(-33, -59, -33, 33, -59, 33, Blocks.GLASS);
        fill(-1, -59, -1, 1, -59, 1, Blocks.AIR);
        DemonSpawnPlacement.Placement placement = find();
        assertNotNull(placement);
        assertTrue(placement.crawling());
        assertEquals(-60, placement.pos().getY());

        VerityDemonEntity demon = ModEntities.VERITY_DEMON_ENTITY.get().create(Main.level);
        // apply moves the demon to the bottom centre of the spot and sets it crawling, with a box
        // 0.6 high that fits under the one-block gap.
        placement.apply(demon);
        assertTrue(demon.isCrawling());
        assertEquals(0, Vec3.atBottomCenterOf(placement.pos()).distanceToSqr(demon.position()));
        assertEquals(0.6, demon.getBoundingBox().maxY - demon.getBoundingBox().minY, 1e-6);
    }
}
