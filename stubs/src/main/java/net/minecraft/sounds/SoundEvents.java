// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ELDER_GUARDIAN_CURSE = new SoundEvent("entity.elder_guardian.curse");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");

    private SoundEvents() {}
}
