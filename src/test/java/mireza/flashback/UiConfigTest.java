/*
 * Checks that load gives every option on by default, and that flags changed on current and written
 * by save come back from a fresh load while untouched ones stay on.
 */
package mireza.flashback;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UiConfigTest {
    @Test
    void savedOptionsAreReadOnTheNextStart() {
        UiConfig defaults = UiConfig.load();
        assertTrue(defaults.record && defaults.preview && defaults.include && defaults.follow);

        UiConfig.current.record = false;
        UiConfig.current.follow = false;
        UiConfig.save();
        UiConfig read = UiConfig.load();
        assertFalse(read.record || read.follow);
        assertTrue(read.preview && read.include);
    }
}
