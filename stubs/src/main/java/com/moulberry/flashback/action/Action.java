package com.moulberry.flashback.action;

import com.moulberry.flashback.playback.ReplayServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Stand-in for Flashback's replay action: a named record that the replay server plays back. */
public interface Action {
    Identifier name();

    void handle(ReplayServer server, RegistryFriendlyByteBuf buffer);
}
