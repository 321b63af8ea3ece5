/*
 * Exposes Hud's extractCrosshair, so the replay overlay can draw the live crosshair over a
 * recorded UI frame.
 */
package mireza.flashback.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Hud.class)
public interface HudInvoker {
    @Invoker("extractCrosshair")
    void mireza$crosshair(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
