package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for the game client: the singleton that the mod reads, ticked and drawn by the session. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Level level;
    public LocalPlayer player;
    public boolean paused;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window(320, 180, 2);
    private final GuiRenderState guiRenderState = new GuiRenderState();
    public final Gui gui = new Gui(guiRenderState);
    public final GameRenderer gameRenderer = new GameRenderer(window, guiRenderState);
    private final TextureManager textureManager = new TextureManager();
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** One client tick: here only the end-of-tick event that Fabric API fires. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.handlers.forEach(handler -> handler.onEndTick(this));
    }

    public boolean isPaused() {
        return paused;
    }

    public Entity getCameraEntity() {
        return cameraEntity == null ? player : cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }
}
