// Stand-in for Forge's ModConfig: a mod's config spec and the file it lives in.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return this.spec;
    }

    /** Such as verity-common.toml. */
    public String getFileName() {
        return this.modId + "-" + this.type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
