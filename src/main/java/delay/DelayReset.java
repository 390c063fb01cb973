package delay;

import database.DaoProvider;

/**
 * Deletes every app-use-limit delay (the app_delay rows).
 */
public final class DelayReset {
    private DelayReset() {
    }

    public static void reset() {
        DaoProvider.INSTANCE.getDelayDao().deleteAll();
    }
}
