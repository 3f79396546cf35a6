/*
 * Holds the mod's entity types in a Forge deferred register. Verity's constructor hands the
 * register to the mod bus, and each supplier below runs only when registration happens, so the
 * RegistryObjects can be read only after that.
 */
package eldalia.verity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import eldalia.verity.Verity;
import eldalia.verity.entity.demon.VerityDemonEntity;
import eldalia.verity.entity.verity.VerityEntity;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Verity.MODID);

    public static final RegistryObject<EntityType<VerityEntity>> VERITY_ENTITY = ENTITY_TYPES.register("verity",
            () -> EntityType.Builder.<VerityEntity>of(VerityEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .build("verity"));

    /**
     * Height 1.95 matches VerityDemonEntity's standing size; that entity's own getDimensions
     * replaces this box while it crawls.
     */
    public static final RegistryObject<EntityType<VerityDemonEntity>> VERITY_DEMON_ENTITY = ENTITY_TYPES.register("verity_demon",
            () -> EntityType.Builder.<VerityDemonEntity>of(VerityDemonEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .build("verity_demon"));

    private ModEntities() {}
}
