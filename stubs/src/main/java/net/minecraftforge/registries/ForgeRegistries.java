// Stand-in for Forge's ForgeRegistries: the registry the mod adds to.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>();

    private ForgeRegistries() {}

    private static final class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

        @Override
        public void register(ResourceLocation key, V value) {
            if (this.entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration " + key);
        }

        @Override
        public V getValue(ResourceLocation key) {
            return this.entries.get(key);
        }
    }
}
