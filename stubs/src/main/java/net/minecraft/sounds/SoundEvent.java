// Stand-in for Minecraft's SoundEvent: a sound's id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    SoundEvent(String path) {
        this.location = new ResourceLocation("minecraft", path);
    }

    public ResourceLocation getLocation() {
        return this.location;
    }
}
