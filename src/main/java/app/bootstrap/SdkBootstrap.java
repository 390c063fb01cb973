/*
 * Runs one-time process startup through a lazily created singleton. init starts services and sets
 * up the transaction manager. When the application package name equals the platform app's name, it
 * also initializes both platform layers.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.transaction.TransactionManager;

import service.ServiceStarter;

import platform.PlatformInit;
import platform.PlatformSdk;

public final class SdkBootstrap {
    private static SdkBootstrap instance;
    private volatile boolean initialized = false;
    private Context appContext;

    private SdkBootstrap() {
    }

    public static SdkBootstrap getInstance() {
        if (instance == null) {
            synchronized (SdkBootstrap.class) {
                if (instance == null) {
                    instance = new SdkBootstrap();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) return;
        // The flag is set before any work runs, so a repeat call does nothing, even if an earlier
        // call threw partway through.
        initialized = true;
        
        // An Application is kept as it is; any other context is replaced by its application
        // context.
        appContext = (context instanceof Application) ? context : context.getApplicationContext();

        // Start services
        new ServiceStarter(context, 0);

        // Initialize transaction manager
        TransactionManager.init();

        // Initialize platform SDK if on platform app
        if (appContext != null && TextUtils.equals(appContext.getPackageName(), "com.heytap.appplatform")) {
            PlatformInit.init(appContext);
            PlatformSdk.getInstance().init(appContext);
        }
    }
}
