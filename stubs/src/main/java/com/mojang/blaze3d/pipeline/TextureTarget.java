package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

/** Stand-in for an offscreen render target; both formats take four bytes a pixel here. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat color, GpuFormat depth) {
        super(width, height);
    }
}
