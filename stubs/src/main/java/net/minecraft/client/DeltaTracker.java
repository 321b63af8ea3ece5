package net.minecraft.client;

/** Stand-in for the frame's partial-tick source; the stand-in frames are whole ticks. */
public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
