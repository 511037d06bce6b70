package unnamed;

/**
 * Helpers for broadcast actions.
 */
final class BroadcastActions {

    private BroadcastActions() {
    }

    /** The action, or "" for none, so it can be switched on. */
    static String sanitizeAction(String action) {
        return action == null ? "" : action;
    }
}
