/*
 * Decodes a recorded UI frame from a replay action's payload and hands it to UiRuntime; one shared
 * INSTANCE is registered under a fixed identifier.
 */
package mireza.flashback;

import com.moulberry.flashback.action.Action;
import com.moulberry.flashback.playback.ReplayServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.slf4j.LoggerFactory;

public final class UiAction implements Action {
    public static final UiAction INSTANCE = new UiAction();
    private static final Identifier NAME =
        Identifier.fromNamespaceAndPath("mireza", "first_person_ui_optional");

    private UiAction() {
    }

    @Override
    public Identifier name() {
        return NAME;
    }

    @Override
    public void handle(ReplayServer server, RegistryFriendlyByteBuf buffer) {
        try {
            UiFrame frame = UiFrame.read(buffer);
            if (buffer.isReadable()) {
                throw new IllegalArgumentException("Trailing optional UI data");
            }
            UiRuntime.accept(server, frame);
        } catch (RuntimeException exception) {
            buffer.skipBytes(buffer.readableBytes());
            UiRuntime.accept(server, null);
            LoggerFactory.getLogger("mireza-flashback")
                .warn("Skipped invalid optional UI frame: {}", exception.toString());
        }
    }
}
