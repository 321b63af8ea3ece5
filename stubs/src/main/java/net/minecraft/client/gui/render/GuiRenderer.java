/*
 * Rasterizes quads on the CPU straight into the color texture's bytes, sampling the nearest texel
 * at each pixel centre, unlike Minecraft, which batches them into GPU vertex buffers and draws
 * through render pipelines.
 */
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState.Quad;

/**
 * Stand-in for the GUI renderer: draws the render state's quads, scaled by the GUI scale, into the
 * main render target (rows bottom-up). Fills blend as straight alpha, blits as premultiplied.
 */
public class GuiRenderer {
    private final GuiRenderState state;

    public GuiRenderer(GuiRenderState state) {
        this.state = state;
    }

    public void render() {
        draw();
    }

    private void draw() {
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
        byte[] pixels = target.getColorTexture().data;
        int scale = minecraft.getWindow().getGuiScale();
        for (Quad quad : state.quads) {
            NativeImage image = quad.texture() == null ? null
                : minecraft.getTextureManager().getTexture(quad.texture()).getPixels();
            int left = quad.x() * scale, top = quad.y() * scale;
            int width = quad.width() * scale, height = quad.height() * scale;
            for (int y = Math.max(0, top); y < Math.min(target.height, top + height); y++) {
                for (int x = Math.max(0, left); x < Math.min(target.width, left + width); x++) {
                    int argb = image == null ? quad.color() : image.getPixel(
                        (int) (quad.u() + (x - left + 0.5F) * quad.regionWidth() / width),
                        (int) (quad.v() + (y - top + 0.5F) * quad.regionHeight() / height));
                    int offset = ((target.height - 1 - y) * target.width + x) * 4, alpha = argb >>> 24;
                    for (int channel = 0; channel < 3; channel++) {
                        int source = argb >> (16 - channel * 8) & 0xFF;
                        int behind = (pixels[offset + channel] & 0xFF) * (255 - alpha) / 255;
                        pixels[offset + channel] = (byte) (image == null ? source * alpha / 255 + behind
                            : Math.min(255, source + behind));
                    }
                    pixels[offset + 3] = (byte) (alpha + (pixels[offset + 3] & 0xFF) * (255 - alpha) / 255);
                }
            }
        }
    }
}
