/*
 * Runs UiRuntime.updateCamera at the start of each GameRenderer extract call, so the camera is
 * updated before that frame's render state is extracted.
 */
package mireza.flashback.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import mireza.flashback.UiRuntime;

@Mixin(GameRenderer.class)
public abstract class CameraMixin {
    @Inject(method = "extract", at = @At("HEAD"))
    private void mireza$camera(CallbackInfo ci) {
        UiRuntime.updateCamera();
    }
}
