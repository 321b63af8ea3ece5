package com.moulberry.flashback.exporting;

/** Stand-in for a running export, with the settings that it was started with. */
public record ExportJob(ExportSettings settings) {
    public ExportSettings getSettings() {
        return settings;
    }
}
