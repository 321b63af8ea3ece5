/*
 * Adds the extension's options to Flashback's start-export window, right after the vanilla no-GUI
 * checkbox. Every ImGui.checkbox call in render passes through the wrapper, but only the one whose
 * label matches the localized "flashback.no_gui" text gets the extra controls. The four checkboxes
 * edit the shared UiConfig, and the config is saved at most once per render.
 */
package mireza.flashback.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.moulberry.flashback.editor.ui.windows.StartExportWindow;

import imgui.moulberry90.ImGui;

import net.minecraft.client.resources.language.I18n;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import mireza.flashback.UiConfig;
import mireza.flashback.UiRuntime;

@Mixin(value = StartExportWindow.class, remap = false)
public abstract class ExportWindowMixin {
    @WrapOperation(
            method = "render",
            at = @At(value = "INVOKE", target = "Limgui/moulberry90/ImGui;checkbox(Ljava/lang/String;Z)Z")
    )
    private static boolean mireza$options(String name, boolean selected, Operation<Boolean> original) {
        // The original checkbox always runs first and its result is returned unchanged, so the
        // wrapped checkbox behaves as before.
        boolean changed = original.call(name, selected);
        if (!name.equals(I18n.get("flashback.no_gui"))) return changed;

        ImGui.separator();
        boolean save = false;
        // ImGui.checkbox returns true on a click but cannot write back to a plain boolean field,
        // so each branch flips the field itself. The part after "###" is the ImGui widget ID,
        // which keeps the IDs distinct from the visible labels.
        if (ImGui.checkbox("导出录制的真实 HUD / 背包 / 容器界面###mireza_include", UiConfig.current.include)) {
            UiConfig.current.include = !UiConfig.current.include; save = true;
        }
        if (ImGui.checkbox("锁定录制者第一人称镜头###mireza_follow", UiConfig.current.follow)) {
            UiConfig.current.follow = !UiConfig.current.follow; save = true;
        }
        if (ImGui.checkbox("预览录制的真实界面###mireza_preview", UiConfig.current.preview)) {
            UiConfig.current.preview = !UiConfig.current.preview; save = true;
        }
        if (ImGui.checkbox("新录像记录真实界面###mireza_record", UiConfig.current.record)) {
            UiConfig.current.record = !UiConfig.current.record; save = true;
        }
        ImGui.textWrapped("仅安装扩展后录制的片段包含此轨道；勾选原版“隐藏GUI”仍会隐藏它。界面最多20帧/秒，世界画面使用原导出帧率。");
        // A null current frame means the loaded replay has no recorded UI track, so a notice is
        // shown.
        if (UiRuntime.currentFrame() == null) ImGui.textWrapped("当前片段没有真实界面记录，将使用 Flashback 原有画面。");
        ImGui.separator();
        // Batching into one save keeps several toggles in the same frame from writing the config
        // repeatedly.
        if (save) UiConfig.save();
        return changed;
    }
}
