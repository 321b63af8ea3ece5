package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

/** Stand-in for a GPU buffer: bytes in memory, mapped for reading until closed. */
public class GpuBuffer implements AutoCloseable {
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int size) {
        data = ByteBuffer.allocate(size);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        if (closed) throw new IllegalStateException("Buffer is closed");
        return new GpuBufferSlice.MappedView(data);
    }

    @Override
    public void close() {
        closed = true;
    }
}
