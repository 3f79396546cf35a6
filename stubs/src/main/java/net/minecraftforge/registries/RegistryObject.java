// Stand-in for Forge's RegistryObject: a registry entry that exists once registries are filled.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    void bind(Object value) {
        this.value = (T) value;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    @Override
    public T get() {
        if (this.value == null) throw new NullPointerException("Registry Object not present: " + this.id);
        return this.value;
    }
}
