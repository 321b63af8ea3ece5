package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for the client's own player. */
public class LocalPlayer extends Player {
    /**
     * Takes an id and UUID directly, where the game's constructor takes the client, level and
     * connection.
     */
    public LocalPlayer(int id, UUID uuid, Level level) {
        super(id, uuid, level);
    }
}
