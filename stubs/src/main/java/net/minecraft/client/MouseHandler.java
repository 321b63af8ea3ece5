package net.minecraft.client;

/** Stand-in for the mouse: the cursor position in window coordinates. */
public class MouseHandler {
    public double x;
    public double y;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }
}
