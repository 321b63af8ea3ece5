package com.mojang.blaze3d.platform;

/** Stand-in for the game window: its size (the framebuffer's too) and GUI scale. */
public class Window {
    private final int width;
    private final int height;
    /**
     * Fixed here, whereas the game recomputes the GUI scale on each resize.
     */
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
