// Stand-in for Forge's ModLoadingContext: what the mod being loaded registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    /**
     * One shared instance, whereas Forge keeps a separate context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        this.configs.add(new ModConfig(type, spec, this.activeNamespace));
    }

    public List<ModConfig> getConfigs() {
        return this.configs;
    }

    public String getActiveNamespace() {
        return this.activeNamespace;
    }

    void setActiveNamespace(String modId) {
        this.activeNamespace = modId;
    }
}
