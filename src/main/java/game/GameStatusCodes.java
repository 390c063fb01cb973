package game;

import com.oplus.games.OplusGameStatusManager;

/**
 * Maps the device's round status to the app's codes: 0 round starting, 1 round stopped, -1 other.
 */
public final class GameStatusCodes {
    private GameStatusCodes() {
    }

    public static int toCode(String status) {
        if (OplusGameStatusManager.STATUS_ROUND_START.equals(status)) {
            return 0;
        }
        if (OplusGameStatusManager.STATUS_ROUND_STOP.equals(status)) {
            return 1;
        }
        return -1;
    }
}
