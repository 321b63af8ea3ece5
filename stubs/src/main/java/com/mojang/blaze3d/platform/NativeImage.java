package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Stand-in for a CPU-side image: ARGB pixels decoded from a PNG with ImageIO. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    private NativeImage(int width, int[] pixels) {
        this.width = width;
        this.pixels = pixels;
    }

    public static NativeImage read(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        if (image == null) throw new IOException("Not a PNG image");
        int width = image.getWidth();
        return new NativeImage(width, image.getRGB(0, 0, width, image.getHeight(), null, 0, width));
    }

    /**
     * No bounds check, unlike the game's image, so an x past the width reads the next row.
     */
    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
        pixels = null;
    }
}
