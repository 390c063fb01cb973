/*
 * Checks how this package's WorkManager receivers behave before and after WorkUtils.init. A time
 * change goes async only once WorkManager is initialised. A proxy update enables the
 * battery-charging proxy component, and a diagnostics request enqueues one DiagnosticsWorker. Each
 * broadcast is addressed to this package and delivered by idling the main looper.
 */
package com.coloros.remoteguardservice.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.impl.workers.DiagnosticsWorker;

import com.coloros.remoteguardservice.worker.receiver.RemoteRescheduleReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import app.initstate.WorkUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = WorkTestApp.class)
public class RemoteReceiversTest {
    private final WorkTestApp app = (WorkTestApp) RuntimeEnvironment.getApplication();

    @Test
    public void broadcastsReachWorkManagerOnlyOnceInitialised() throws Exception {
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        // Before init, the reschedule receiver returns without going async.
        assertFalse(shadowOf(reschedule()).wentAsync());

        WorkUtils.init(app);
        assertTrue(WorkUtils.initialized);
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(shadowOf(reschedule()).wentAsync());

        send(new Intent("androidx.work.impl.background.systemalarm.UpdateProxies")
                .putExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", true));
        // The result is unused: the call waits for WorkManager's task thread, so the component
        // change from the proxy update is made before the check reads it.
        WorkTestApp.workInfos(app, DiagnosticsWorker.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, "androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy")));

        send(new Intent("androidx.work.diagnostics.REQUEST_DIAGNOSTICS"));
        // Exactly one diagnostics work exists after the single request.
        assertEquals(1, WorkTestApp.workInfos(app, DiagnosticsWorker.class).size());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BroadcastReceiver reschedule() {
        // Returns the first registered receiver that is a RemoteRescheduleReceiver, and fails the
        // test if there is none.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof RemoteRescheduleReceiver) {
                return wrapper.getBroadcastReceiver();
            }
        }
        throw new AssertionError("RemoteRescheduleReceiver not registered");
    }
}
