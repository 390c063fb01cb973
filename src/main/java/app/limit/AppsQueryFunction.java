/*
 * Adapts a Kotlin one-argument function: given a Context, it returns LimitNotifier.queryApps for
 * the package list and timestamp fixed at construction.
 */
package app.limit;

import android.content.Context;

import java.util.List;

public final class AppsQueryFunction implements kotlin.jvm.functions.Function1 {
    public final List apps;
    public final long timestamp;

    public AppsQueryFunction(List packageNames, long time, boolean flag) {
        apps = packageNames;
        timestamp = time;
    }

    @Override
    public final Object invoke(Object obj) {
        Context context = (Context) obj;
        return LimitNotifier.queryApps(timestamp, context, apps);
    }
}
