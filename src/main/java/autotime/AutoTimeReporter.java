package autotime;

import app.apkinfo.Logger;

/** Reports whether automatic time and time zone were switched on: 1 on, 0 not. */
public final class AutoTimeReporter {
    public static void report(int state) {
        Logger.info("AutoTimeReporter", "report: auto time " + state);
    }
}
