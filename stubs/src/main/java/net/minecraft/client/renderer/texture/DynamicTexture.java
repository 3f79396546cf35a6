// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; there is
// no GPU here, so upload only counts.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return this.pixels;
    }

    public void upload() {
        this.uploads++;
    }

    public int uploads() {
        return this.uploads;
    }
}
