/*
 * Unlike Minecraft's Player, not a LivingEntity.
 */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for a player entity. */
public class Player extends Entity {
    public Player(int id, UUID uuid, Level level) {
        super(id, uuid, level);
    }
}
