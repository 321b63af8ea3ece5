package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuTexture;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import org.joml.Vector4f;

/** Stand-in for the GPU device and its command encoder, working on textures in memory. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static final class GpuDevice {
        public CommandEncoder createCommandEncoder() {
            return new CommandEncoder();
        }

        /**
         * Label and usage are ignored, so any buffer here maps for reading; the game refuses that
         * without the read-mapping usage flag.
         */
        public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
            return new GpuBuffer(Math.toIntExact(size));
        }
    }

    public static final class CommandEncoder {
        public void clearColorAndDepthTextures(GpuTexture color, Vector4f rgba, GpuTexture depth, double clearDepth) {
            byte[] pixel = {(byte) Math.round(rgba.x * 255), (byte) Math.round(rgba.y * 255),
                (byte) Math.round(rgba.z * 255), (byte) Math.round(rgba.w * 255)};
            ByteBuffer depths = ByteBuffer.wrap(depth.data);
            for (int i = 0; i < color.data.length; i += 4) {
                System.arraycopy(pixel, 0, color.data, i, 4);
                depths.putFloat(i, (float) clearDepth);
            }
        }

        /** Copies at once, so the callback runs before this returns. */
        public void copyTextureToBuffer(GpuTexture texture, GpuBuffer buffer, long offset, Runnable callback,
                                        int mipLevel) {
            // The mip level is ignored and the whole texture is copied.
            buffer.data.put(Math.toIntExact(offset), texture.data);
            callback.run();
        }
    }
}
