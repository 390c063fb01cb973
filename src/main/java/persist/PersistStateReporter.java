package persist;

import android.content.Context;

import app.apkinfo.Logger;

/** Reports the persist state of a package: 1 when started, 0 when stopped. */
public final class PersistStateReporter {
    public static void report(int state, Context context, String pkg) {
        Logger.info("PersistStateReporter", "report: " + pkg + " persist " + state);
    }
}
