/*
 * Writes captured UI images into Flashback recordings as UiAction entries. Images are queued on
 * the recorder's async saver at each local-data tick and at each snapshot. Pending and duplicate
 * checks keep tick writes to one queued task, and a byte counter ends segments early.
 */
package mireza.flashback.mixin;

import com.moulberry.flashback.io.AsyncReplaySaver;
import com.moulberry.flashback.io.ReplayWriter;
import com.moulberry.flashback.record.Recorder;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import mireza.flashback.UiAction;
import mireza.flashback.UiConfig;
import mireza.flashback.UiFrame;
import mireza.flashback.UiTaskQueue;
import mireza.flashback.capture.UiCapture;
import mireza.flashback.capture.UiImage;

@Mixin(value = Recorder.class, remap = false)
public abstract class RecorderMixin {
    @Shadow @Final private AsyncReplaySaver asyncReplaySaver;

    /**
     * The last image queued, compared by reference to skip unchanged frames between snapshots.
     */
    @Unique private UiImage mireza$lastWritten;
    /**
     * True while a tick-time write task is queued but has not yet run.
     */
    @Unique private final AtomicBoolean mireza$pending = new AtomicBoolean();
    /**
     * PNG bytes queued since the last snapshot. 64L << 20 is 67,108,864.
     */
    @Unique private long mireza$segmentBytes;

    // Ends the segment early once 64 MiB of frame data has been written since the last snapshot.
    @ModifyConstant(method = "endTick", constant = @Constant(intValue = 6000))
    private int mireza$boundedSegment(int original) {
        return mireza$segmentBytes >= 64L << 20 ? 0 : original;
    }

    /**
     * Resetting the counter here gives each new segment a fresh budget.
     */
    @Inject(method = "writeSnapshot", at = @At("HEAD"))
    private void mireza$resetBudget(boolean actual, CallbackInfo ci) {
        mireza$segmentBytes = 0L;
    }

    @Inject(method = "writeLocalData", at = @At("TAIL"))
    private void mireza$record(CallbackInfo ci) { mireza$write(false); }

    /**
     * Runs just before writeCustomSnapshot, and always writes a frame, so each snapshot carries
     * the current UI state even when it is unchanged or empty.
     */
    @Inject(method = "writeSnapshot", at = @At(value = "INVOKE",
            target = "Lcom/moulberry/flashback/record/Recorder;writeCustomSnapshot(Ljava/util/function/Consumer;)V"))
    private void mireza$snapshot(boolean actual, CallbackInfo ci) { mireza$write(true); }

    @Unique private void mireza$write(boolean snapshot) {
        UiImage image = UiCapture.latest;
        // The image is dropped when recording is disabled or when it was captured for a different
        // recorder session.
        if (!UiConfig.current.record) image = null;
        if (image != null && image.session() != this) image = null;
        // Reference equality also makes null == null skip, so repeated empty frames are not
        // rewritten.
        if (!snapshot && image == mireza$lastWritten) return;

        LocalPlayer player = Minecraft.getInstance().player;
        UUID uuid = player == null ? new UUID(0L, 0L) : player.getUUID();
        // A missing image becomes a 0x0 frame with an empty PNG, which records the absence of UI.
        UiFrame frame = image == null
                ? new UiFrame(uuid, 0, 0, false, false, new byte[0])
                : new UiFrame(uuid, image.width(), image.height(), image.screenOpen(), image.crosshair(), image.png());

        // Tick writes are dropped while a previous one is still pending.
        if (!snapshot && !mireza$pending.compareAndSet(false, true)) return;
        Consumer<ReplayWriter> task = writer -> {
            try {
                writer.startAction(UiAction.INSTANCE);
                frame.write(writer.friendlyByteBuf());
                writer.finishAction(UiAction.INSTANCE);
            } finally {
                // The finally block clears pending even if writing throws, so later frames are not
                // blocked forever.
                if (!snapshot) mireza$pending.set(false);
            }
        };
        if (snapshot) asyncReplaySaver.submit(task);
        else if (!((UiTaskQueue) asyncReplaySaver).mireza$offer(task)) {
            mireza$pending.set(false);
            return;
        }
        mireza$lastWritten = image;
        // Only queued frames count toward the segment budget.
        mireza$segmentBytes += frame.png().length;
    }
}
