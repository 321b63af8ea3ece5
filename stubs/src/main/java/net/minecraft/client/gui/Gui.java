package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/** Stand-in for the GUI layer: the HUD, and an open screen drawn as a container panel. */
public class Gui {
    public final Hud hud = new Hud();
    private final GuiRenderState guiRenderState;
    private String screen;

    public Gui(GuiRenderState guiRenderState) {
        this.guiRenderState = guiRenderState;
    }

    /** The open screen's title, or null. */
    public String screen() {
        return screen;
    }

    public void setScreen(String title) {
        screen = title;
    }

    /** Loading overlays never show in the stand-in. */
    public Object overlay() {
        return null;
    }

    public void extractRenderState(DeltaTracker delta, boolean renderLevel, boolean renderGui) {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft, guiRenderState,
            (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos());
        hud.extract(graphics, delta);
        if (screen != null) {
            Window window = minecraft.getWindow();
            int width = window.getGuiScaledWidth(), height = window.getGuiScaledHeight();
            graphics.fill(width / 4, height / 8, width * 3 / 4, height * 5 / 8, 0xFFC6C6C6);
        }
    }
}
