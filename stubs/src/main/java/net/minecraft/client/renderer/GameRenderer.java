package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Vector4f;

/** Stand-in for the frame: camera placed, the world as a plain fill, then the GUI drawn over it. */
public class GameRenderer {
    private static final Vector4f WORLD = new Vector4f(0.4F, 0.6F, 0.9F, 1.0F);
    private final RenderTarget mainRenderTarget;
    private final GuiRenderState guiRenderState;
    private final GuiRenderer guiRenderer;
    /** The entity that the last frame's camera looked from. */
    public Entity camera;

    public GameRenderer(Window window, GuiRenderState guiRenderState) {
        mainRenderTarget = new TextureTarget("Main", window.getScreenWidth(), window.getScreenHeight(),
            GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        this.guiRenderState = guiRenderState;
        guiRenderer = new GuiRenderer(guiRenderState);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void extract(DeltaTracker delta) {
        camera = Minecraft.getInstance().getCameraEntity();
    }

    /**
     * The level is never drawn: the color target is cleared to one fixed color and depth to 1,
     * where the game renders the world.
     */
    public void render(DeltaTracker delta) {
        extract(delta);
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
            mainRenderTarget.getColorTexture(), WORLD, mainRenderTarget.getDepthTexture(), 1.0D);
        if (Minecraft.getInstance().options.hideGui) return;
        guiRenderState.reset();
        Minecraft.getInstance().gui.extractRenderState(delta, true, true);
        guiRenderer.render();
    }
}
