package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuTexture;

/** Stand-in for a render target: a color and a depth texture of one size. */
public class RenderTarget {
    public int width;
    public int height;
    private GpuTexture colorTexture;
    private GpuTexture depthTexture;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(width, height);
        depthTexture = new GpuTexture(width, height);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    /**
     * Only drops the references here; the game's target also closes both textures.
     */
    public void destroyBuffers() {
        colorTexture = null;
        depthTexture = null;
    }
}
