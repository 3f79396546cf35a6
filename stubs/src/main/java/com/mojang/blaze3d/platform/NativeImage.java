// Stand-in for Minecraft's NativeImage: pixels in memory, packed ABGR as Minecraft keeps them.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The clear flag is ignored, and the Java array always starts zeroed, while Minecraft's
     * NativeImage leaves its memory uninitialised unless clear is true.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                int argb = png.getRGB(x, y);
                // ARGB to ABGR: swap red and blue.
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixelRGBA(int x, int y) {
        return this.pixels[y * this.width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        this.pixels[y * this.width + x] = abgr;
    }

    public void copyFrom(NativeImage other) {
        System.arraycopy(other.pixels, 0, this.pixels, 0, this.pixels.length);
    }
}
