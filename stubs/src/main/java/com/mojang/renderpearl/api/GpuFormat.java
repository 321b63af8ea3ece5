package com.mojang.renderpearl.api;

/** Stand-in for the GPU texture formats that the mod names. */
public enum GpuFormat {
    RGBA8_UNORM, D32_FLOAT
}
