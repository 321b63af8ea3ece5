package com.moulberry.flashback.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Flashback's action registry: actions by name. */
public final class ActionRegistry {
    private static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

    private ActionRegistry() {
    }

    public static void register(Action action) {
        ACTIONS.put(action.name().toString(), action);
    }

    public static Action get(String name) {
        return ACTIONS.get(name);
    }
}
