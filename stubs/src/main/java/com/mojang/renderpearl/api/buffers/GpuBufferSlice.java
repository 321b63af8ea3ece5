package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

/** Stand-in for a buffer slice; only its mapped view is used. */
public final class GpuBufferSlice {
    private GpuBufferSlice() {
    }

    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
