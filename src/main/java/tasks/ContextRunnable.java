package tasks;

import android.content.Context;
import android.content.Intent;

import com.coloros.remoteguardservice.module.appusage.AppInstallReceiver;

/**
 * AppInstallReceiver's work off the main thread (AsyncUtil.execute): with an intent (kind 2) it
 * handles the package broadcast, with a package name it writes the removed app's usage.
 */
public final class ContextRunnable implements Runnable {
    public final AppInstallReceiver receiver;
    public final Context context;
    public final Intent intent;
    public final String packageName;
    public final int kind;

    public ContextRunnable(AppInstallReceiver receiver, Context context, Intent intent, int kind) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
        this.packageName = null;
        this.kind = kind;
    }

    public ContextRunnable(AppInstallReceiver receiver, Context context, String packageName) {
        this.receiver = receiver;
        this.context = context;
        this.intent = null;
        this.packageName = packageName;
        this.kind = 0;
    }

    @Override
    public final void run() {
        if (intent != null) {
            AppInstallReceiver.processPackageIntent(receiver, context, intent);
        } else {
            AppInstallReceiver.handleRemoveUsageData(receiver, context, packageName);
        }
    }
}
