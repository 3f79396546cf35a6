package eldalia.verity.entity.demon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Verity as a demon. Under a low ceiling she crawls, and her box shrinks to match. */
public class VerityDemonEntity extends Entity {
    private static final EntityDimensions STANDING = EntityDimensions.scalable(0.6F, 1.95F);
    private static final EntityDimensions CRAWLING = EntityDimensions.scalable(0.6F, 0.6F);

    private boolean crawling;

    public VerityDemonEntity(EntityType<? extends VerityDemonEntity> type, Level level) {
        super(type, level);
    }

    public static EntityDimensions getSpawnDimensions(boolean crawling) {
        return crawling ? CRAWLING : STANDING;
    }

    /** The height above the feet that a player must be able to see. */
    public static double getLookAnchorHeight(boolean crawling) {
        return crawling ? 0.4D : 1.6D;
    }

    /**
     * Walks the segment from the player's eyes to the point, a sixteenth of a block at a time. A
     * block whose state can occlude hides the point; glass, leaves and air do not.
     */
    public static boolean hasLineOfSightThroughGlass(Player player, Vec3 point) {
        Vec3 eyes = player.getEyePosition();
        Vec3 delta = point.subtract(eyes);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 16.0D));
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(eyes.x + delta.x * t, eyes.y + delta.y * t, eyes.z + delta.z * t);
            if (player.level().getBlockState(pos).canOcclude()) {
                return false;
            }
        }
        return true;
    }

    public boolean isCrawling() {
        return this.crawling;
    }

    public void setCrawling(boolean crawling) {
        this.crawling = crawling;
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getSpawnDimensions(this.crawling);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setCrawling(tag.getBoolean("Crawling"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Crawling", this.crawling);
    }
}
