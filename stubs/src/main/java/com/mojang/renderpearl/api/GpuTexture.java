package com.mojang.renderpearl.api;

/** Stand-in for a GPU texture: four bytes a pixel (RGBA, or a float depth), rows bottom-up as in OpenGL. */
public class GpuTexture {
    public final int width;
    public final int height;
    public final byte[] data;

    public GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
        data = new byte[width * height * 4];
    }
}
