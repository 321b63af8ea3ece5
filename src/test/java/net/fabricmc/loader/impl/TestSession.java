/*
 * Runs when JUnit opens its launcher session, ahead of test discovery, so test classes then load
 * through Launcher.loader(). The deleted file is the one UiConfig reads, so the first load in this
 * JVM finds none. I/O errors are rethrown unchecked because this method cannot throw checked ones.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Tests load through the game's transforming loader, each test JVM without a saved config. */
public class TestSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(Launcher.loader());
            Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("mireza_flashback.json"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
