package net.minecraft.client.renderer;

/** Stand-in for the render pipelines, by name. */
public final class RenderPipelines {
    public static final String GUI_TEXTURED_PREMULTIPLIED_ALPHA = "gui_textured_premultiplied_alpha";

    private RenderPipelines() {
    }
}
