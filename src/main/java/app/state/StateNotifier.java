package app.state;

import app.apkinfo.Logger;

/**
 * Holds the last limit state handed on; DorreTraController dispatches the current one again after
 * each phone-limit update.
 */
public final class StateNotifier {
    private static volatile Object state;

    private StateNotifier() {
    }

    public static Object currentState() {
        return state;
    }

    public static void dispatch(Object newState) {
        state = newState;
        Logger.debug("StateNotifier", "dispatch " + newState);
    }
}
