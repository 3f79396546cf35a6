/*
 * An entity type with no behaviour of its own beyond a face-variant string, which it writes to and
 * reads from its save data under "Variant".
 */
package eldalia.verity.entity.verity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Verity herself. Her face is one of {@link #VALID_VARIANTS}. */
public class VerityEntity extends Entity {
    public static final List<String> VALID_VARIANTS = List.of("neutral", "happy", "sad", "angry");

    private String variant = VALID_VARIANTS.get(0);

    public VerityEntity(EntityType<? extends VerityEntity> type, Level level) {
        super(type, level);
    }

    public String getVariant() {
        return this.variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A save without the tag keeps the current value, which is "neutral" for a new entity.
        if (tag.contains("Variant")) {
            this.variant = tag.getString("Variant");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Written on every save, so a reload restores the exact variant, even the default one.
        tag.putString("Variant", this.variant);
    }
}
