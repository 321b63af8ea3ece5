/*
 * During replay, draws the recorded UI frame in place of the normal in-game GUI. It does this only
 * when no screen or overlay is open and UiRuntime reports the frame as visible.
 */
package mireza.flashback.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import mireza.flashback.UiFrame;
import mireza.flashback.UiRuntime;

@Mixin(Gui.class)
public abstract class ReplayGuiMixin {
    @Shadow @Final private GuiRenderState guiRenderState;

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void mireza$overlay(DeltaTracker delta, boolean first, boolean second, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        UiFrame frame = UiRuntime.currentFrame();
        // Open screens and overlays keep vanilla rendering, so menus and loading overlays still
        // work.
        if (client.gui.screen() != null || client.gui.overlay() != null || !UiRuntime.visible(frame)) return;
        // The extractor writes into the same GuiRenderState that the normal GUI would fill.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client, guiRenderState, 0, 0);
        // Vanilla GUI extraction is cancelled only when the recorded frame was drawn. If
        // extraction returns false, the normal GUI renders instead. The live crosshair is added
        // only when the recorded frame had one.
        if (UiRuntime.extract(graphics, frame)) {
            if (frame.crosshair()) ((HudInvoker) client.gui.hud).mireza$crosshair(graphics, delta);
            ci.cancel();
        }
    }
}
