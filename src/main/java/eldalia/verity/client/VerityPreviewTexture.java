package eldalia.verity.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import eldalia.verity.Verity;

/**
 * The preview image of the colour option: a dynamic texture made once from
 * assets/verity/textures/gui/preview.png and recoloured to the chosen hue.
 */
public final class VerityPreviewTexture {
    private static final ResourceLocation ID = new ResourceLocation(Verity.MODID, "dynamic/preview");
    private static NativeImage original;
    private static DynamicTexture texture;

    private VerityPreviewTexture() {}

    public static ResourceLocation id() {
        ensureLoaded();
        return ID;
    }

    /**
     * 0 restores the original image. 1–360 gives every pixel that is not fully transparent that
     * hue at full saturation, keeping its brightness and alpha.
     */
    public static void applyHue(int hue) {
        ensureLoaded();
        NativeImage pixels = texture.getPixels();
        if (hue == 0) {
            pixels.copyFrom(original);
        } else {
            for (int y = 0; y < original.getHeight(); y++) {
                for (int x = 0; x < original.getWidth(); x++) {
                    // Pixels are packed ABGR.
                    int abgr = original.getPixelRGBA(x, y);
                    if (abgr >>> 24 == 0) continue;
                    int brightness = Math.max(abgr & 0xFF, Math.max(abgr >> 8 & 0xFF, abgr >> 16 & 0xFF));
                    int rgb = Mth.hsvToRgb(hue / 360.0F, 1.0F, brightness / 255.0F);
                    pixels.setPixelRGBA(x, y, abgr & 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF);
                }
            }
        }
        texture.upload();
    }

    private static void ensureLoaded() {
        if (texture != null) return;
        try (InputStream in = VerityPreviewTexture.class.getResourceAsStream("/assets/verity/textures/gui/preview.png")) {
            original = NativeImage.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NativeImage copy = new NativeImage(original.getWidth(), original.getHeight(), false);
        copy.copyFrom(original);
        texture = new DynamicTexture(copy);
        Minecraft.getInstance().getTextureManager().register(ID, texture);
    }
}
