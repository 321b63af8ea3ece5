package imgui.moulberry90;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for Flashback's ImGui: prints what is drawn and clicks the checkboxes that the session asks for. */
public final class ImGui {
    /** Ids (the label, or its part after ###) to click once on their next draw. */
    public static final Set<String> clicks = new HashSet<>();
    /** Every line drawn so far. */
    public static final List<String> drawn = new ArrayList<>();

    private ImGui() {
    }

    public static boolean checkbox(String label, boolean checked) {
        int split = label.indexOf("###");
        boolean clicked = clicks.remove(split < 0 ? label : label.substring(split + 3));
        draw((checked ? "[x] " : "[ ] ") + (split < 0 ? label : label.substring(0, split)) + (clicked ? " (clicked)" : ""));
        return clicked;
    }

    public static void separator() {
        draw("----");
    }

    public static void textWrapped(String text) {
        draw(text);
    }

    private static void draw(String line) {
        drawn.add(line);
        System.out.println("ImGui: " + line);
    }
}
