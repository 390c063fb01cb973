package com.coloros.remoteguardservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;
import com.coloros.melrelio.provider.FamilyGuardProvider;
import com.oplus.romupdate.RomUpdateProvider;

import guard.thread.GuardExecutor;

import provider.FamilyGuardContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not a test: run it with -Dtest=StartApp). Robolectric creates the app
 * from its manifest; this installs the stand-ins, waits for the app's start, then calls
 * AppUsageProvider's METHOD_START_SERVICE as the system does and plays the system's part for the
 * services that start. With -Drobolectric.logging=stdout the app's log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("StartApp: application " + app.getClass().getName());
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        Robolectric.setupContentProvider(FamilyGuardProvider.class, FamilyGuardContract.AUTHORITY);
        awaitGuardHandler();

        app.getContentResolver().call("com.coloros.remoteguardservice.appusage", "METHOD_START_SERVICE", null, null);
        startServices(app);
        awaitGuardHandler();
        startServices(app);
        InstalledGuardServiceApp.settle(); // the services' own threads start the rest
        System.out.println("StartApp: running " + running.keySet());
    }

    /** initModules runs on the guard handler: a mark posted after it comes back when it is done. */
    private static void awaitGuardHandler() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GuardExecutor.post(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    /** Creates each started service once and hands it its start, as the system does. */
    @SuppressWarnings("unchecked")
    private void startServices(Application app) throws ClassNotFoundException {
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> service = running.get(component);
            if (service == null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, intent).create();
                running.put(component, service);
            }
            service.withIntent(intent).startCommand(0, running.size());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
