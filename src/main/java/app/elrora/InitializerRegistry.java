/*
 * Collects startup initializer objects in a static, copy-on-write list. Given a context,
 * registerInitializers appends one new instance of each of six proxy and holder classes, in a
 * fixed order.
 */
package app.elrora;

import android.app.Application;
import android.content.Context;

import app.config.ConfigInitializer;
import app.pkgmanager.PackageManagerHolder;
import app.system.ActivityManagerProxy;
import app.system.NotificationManagerProxy;
import app.windowsession.WindowSessionHolder;

import wifi.service.WifiServiceProxy;

import java.util.concurrent.CopyOnWriteArrayList;

public final class InitializerRegistry {
    /**
     * Raw list shared by all calls; each call appends six more entries, so a second call leaves
     * two of each.
     */
    private static CopyOnWriteArrayList initializers = new CopyOnWriteArrayList();
    
    static void registerInitializers(Context context) {
        // An Application is used as is; any other context is cast through getApplicationContext,
        // and that cast throws ClassCastException if the result is not an Application.
        Application app;
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            app = (Application) context.getApplicationContext();
        }
        
        initializers.add(new ActivityManagerProxy());
        initializers.add(new PackageManagerHolder());
        initializers.add(new NotificationManagerProxy());
        initializers.add(new WindowSessionHolder());
        initializers.add(new WifiServiceProxy());
        initializers.add(new ConfigInitializer());
    }
}
