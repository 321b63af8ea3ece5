package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in for an entity: id, UUID and the level that holds it. */
public class Entity {
    private final int id;
    private final UUID uuid;
    private final Level level;

    public Entity(int id, UUID uuid, Level level) {
        this.id = id;
        this.uuid = uuid;
        this.level = level;
        // Adds itself to the level on construction, which the game's constructor does not.
        level.entities.put(id, this);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public boolean isRemoved() {
        return level.getEntity(id) != this;
    }
}
