/*
 * Per-export switches read by UiRuntime: whether to draw and follow.
 */
package mireza.flashback;

public interface UiExportOptions {
    boolean mireza$include();

    boolean mireza$follow();
}
