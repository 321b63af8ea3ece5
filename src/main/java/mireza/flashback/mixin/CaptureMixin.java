/*
 * Makes the GUI renderer draw its frame a second time while a capture is under way. Each render
 * call opens a frame with beginFrame. At its end, if UiCapture offers a target, draw runs again
 * with the replay flag set, and the wrap around mainRenderTarget points that pass at the capture
 * target. finishFrame then closes the frame, and a runtime exception anywhere in this end step
 * goes to abortFrame instead of leaving render.
 */
package mireza.flashback.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import mireza.flashback.capture.UiCapture;

@Mixin(GuiRenderer.class)
public abstract class CaptureMixin {
    @Shadow protected abstract void draw();

    @Inject(method = "render", at = @At("HEAD"))
    private void mireza$begin(CallbackInfo ci) {
        UiCapture.beginFrame();
    }

    /**
     * After the normal draw, the same GUI is drawn again into the capture target, if this frame is
     * captured.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void mireza$capture(CallbackInfo ci) {
        try {
            if (UiCapture.target() != null) {
                // Set before draw and cleared in finally, so a draw that throws cannot leave later
                // ordinary draws writing into the capture target.
                UiCapture.setReplayingMeshes(true);
                try {
                    draw();
                } finally {
                    UiCapture.setReplayingMeshes(false);
                }
            }
            UiCapture.finishFrame();
        } catch (RuntimeException failure) {
            UiCapture.abortFrame(failure);
        }
    }

    @WrapOperation(method = "draw", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/GameRenderer;mainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;"))
    private RenderTarget mireza$output(GameRenderer renderer, Operation<RenderTarget> original) {
        return UiCapture.isReplayingMeshes() ? UiCapture.target() : original.call(renderer);
    }
}
