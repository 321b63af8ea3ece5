package com.moulberry.flashback.editor.ui.windows;

import com.moulberry.flashback.exporting.ExportSettings;

import imgui.moulberry90.ImGui;

import net.minecraft.client.resources.language.I18n;

/** Stand-in for Flashback's export window: its own options, and the settings built from them. */
public final class StartExportWindow {
    private static boolean depthMap;
    private static boolean noGui;

    private StartExportWindow() {
    }

    public static void render() {
        if (ImGui.checkbox(I18n.get("flashback.depth_map"), depthMap)) depthMap = !depthMap;
        if (ImGui.checkbox(I18n.get("flashback.no_gui"), noGui)) noGui = !noGui;
    }

    public static ExportSettings startExport() {
        return new ExportSettings(noGui, depthMap);
    }
}
