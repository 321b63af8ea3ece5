package com.moulberry.flashback.playback;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for a replay viewer on the replay server, with the entity that its camera views. */
public class ReplayPlayer extends Player {
    private Entity camera = this;

    public ReplayPlayer(int id, UUID uuid, Level level) {
        super(id, uuid, level);
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity entity) {
        camera = entity;
    }
}
