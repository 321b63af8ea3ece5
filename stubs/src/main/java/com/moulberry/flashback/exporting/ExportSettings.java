package com.moulberry.flashback.exporting;

/** Stand-in for Flashback's export settings, as far as the mod reads them. */
public class ExportSettings {
    private final boolean noGui;
    private final boolean depthMap;

    public ExportSettings(boolean noGui, boolean depthMap) {
        this.noGui = noGui;
        this.depthMap = depthMap;
    }

    public boolean noGui() {
        return noGui;
    }

    public boolean depthMap() {
        return depthMap;
    }
}
