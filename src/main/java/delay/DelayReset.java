package delay;

import fileutil.FileUtil;

/**
 * Deletes every app-use-limit delay (the app_delay rows).
 */
public final class DelayReset {
    private DelayReset() {
    }

    public static void reset() {
        FileUtil.INSTANCE.getConfigStore().deleteAll();
    }
}
