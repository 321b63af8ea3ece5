/*
 * Draws only a grey hotbar bar and fill crosshair, unlike Minecraft, which blits sprites and more
 * HUD.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/** Stand-in for the HUD: a hotbar at the bottom and, in first person, the crosshair. */
public class Hud {
    public boolean isHidden() {
        return Minecraft.getInstance().options.hideGui;
    }

    public void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Window window = Minecraft.getInstance().getWindow();
        int middle = window.getGuiScaledWidth() / 2, bottom = window.getGuiScaledHeight();
        graphics.fill(middle - 40, bottom - 10, middle + 40, bottom, 0xFF555555);
        if (Minecraft.getInstance().options.getCameraType().isFirstPerson()) extractCrosshair(graphics, delta);
    }

    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Window window = Minecraft.getInstance().getWindow();
        int x = window.getGuiScaledWidth() / 2, y = window.getGuiScaledHeight() / 2;
        graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }
}
