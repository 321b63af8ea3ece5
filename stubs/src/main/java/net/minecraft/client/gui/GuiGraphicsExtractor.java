package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState.Quad;
import net.minecraft.resources.Identifier;

/** Stand-in for the GUI extractor: adds fills and blits, in GUI coordinates, to the render state. */
public class GuiGraphicsExtractor {
    private final GuiRenderState state;

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState state, int mouseX, int mouseY) {
        this.state = state;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        state.quads.add(new Quad(null, x0, y0, x1 - x0, y1 - y0, 0, 0, 0, 0, argb));
    }

    /** Every textured GUI pipeline here blends as premultiplied alpha. */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        state.quads.add(new Quad(texture, x, y, width, height, u, v, regionWidth, regionHeight, 0));
    }

    public void blurBeforeThisStratum() {
        state.blur = true;
    }
}
