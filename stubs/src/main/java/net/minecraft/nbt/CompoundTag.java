// Stand-in for Minecraft's CompoundTag: named values with Minecraft's defaults for missing keys.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }

    public int getInt(String key) {
        // Only Integer values count; Minecraft reads any numeric tag.
        return this.values.get(key) instanceof Integer i ? i : 0;
    }

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public String getString(String key) {
        return this.values.get(key) instanceof String s ? s : "";
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    /**
     * Only Booleans count; Minecraft keeps booleans as bytes.
     */
    public boolean getBoolean(String key) {
        return this.values.get(key) instanceof Boolean b && b;
    }

    public void putBoolean(String key, boolean value) {
        this.values.put(key, value);
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
