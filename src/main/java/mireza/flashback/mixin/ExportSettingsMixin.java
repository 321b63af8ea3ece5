/*
 * Adds two per-export flags to ExportSettings and exposes them through UiExportOptions. Both flags
 * are copied from the shared UiConfig when the settings object is built.
 */
package mireza.flashback.mixin;

import com.moulberry.flashback.exporting.ExportSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import mireza.flashback.UiConfig;
import mireza.flashback.UiExportOptions;

@Mixin(value = ExportSettings.class, remap = false)
public abstract class ExportSettingsMixin implements UiExportOptions {
    @Unique private boolean mireza$include;
    @Unique private boolean mireza$follow;

    /**
     * Copying at construction fixes the choices for this export. Later edits to UiConfig.current
     * do not change it.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void mireza$preferences(CallbackInfo ci) {
        mireza$include = UiConfig.current.include;
        mireza$follow = UiConfig.current.follow;
    }

    @Override public boolean mireza$include() { return mireza$include; }
    @Override public boolean mireza$follow() { return mireza$follow; }

    /**
     * When the recorded UI is not included, noGui is forced to return true and its original body
     * is skipped. Otherwise the original method decides.
     */
    @Inject(method = "noGui", at = @At("HEAD"), cancellable = true)
    private void mireza$cleanOutput(CallbackInfoReturnable<Boolean> cir) {
        if (!mireza$include) cir.setReturnValue(true);
    }
}
