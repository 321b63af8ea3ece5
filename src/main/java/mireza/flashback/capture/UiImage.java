/*
 * Encoded PNG of one captured UI frame with its capture metadata.
 */
package mireza.flashback.capture;

public record UiImage(
    long serial,
    int width,
    int height,
    byte[] png,
    boolean screenOpen,
    boolean crosshair,
    Object session
) {
}
