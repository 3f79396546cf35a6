// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; there is
// no GPU here, so upload does nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return this.pixels;
    }

    public void upload() {
    }
}
