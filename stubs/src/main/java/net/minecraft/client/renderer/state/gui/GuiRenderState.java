package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Stand-in for the GUI render state: this frame's quads, and whether the world behind is blurred. */
public class GuiRenderState {
    public final List<Quad> quads = new ArrayList<>();
    public boolean blur;

    /** A fill (no texture, ARGB color) or a blit of a texture region, in GUI coordinates. */
    public record Quad(Identifier texture, int x, int y, int width, int height, float u, float v,
                       int regionWidth, int regionHeight, int color) {
    }

    public void reset() {
        quads.clear();
        blur = false;
    }
}
