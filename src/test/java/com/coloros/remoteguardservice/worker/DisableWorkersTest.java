/*
 * Runs each disabled-time worker through WorkManager in turn and checks the broadcast it sends:
 * the disabled-time action, addressed to this package, with the worker's type in EXTRA_TYPE. The
 * workers run one after another, so their broadcasts arrive in a known order.
 */
package com.coloros.remoteguardservice.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.initstate.WorkUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = WorkTestApp.class)
public class DisableWorkersTest {
    private final WorkTestApp app = (WorkTestApp) RuntimeEnvironment.getApplication();

    @Test
    public void eachWorkerBroadcastsItsTypeToThisPackage() throws Exception {
        // WorkManager is set up through WorkUtils, with WorkTestApp's configuration, before any
        // work is enqueued.
        WorkUtils.init(app);
        List<Class<? extends AbsDisableWorker>> workers = Arrays.asList(StartWorker.class, EndWorker.class, PerNotifyWorker.class);
        for (Class<? extends AbsDisableWorker> worker : workers) {
            WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(worker).build());
            // Waiting for each worker before enqueuing the next keeps the broadcast order
            // StartWorker, EndWorker, PerNotifyWorker, which gives the types 0, 1 and 2.
            awaitSucceeded(worker);
        }

        List<Integer> types = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.coloros.safecenter.appusage.disabledtime".equals(intent.getAction())) {
                assertEquals("com.coloros.remoteguardservice", intent.getPackage());
                types.add(intent.getIntExtra("EXTRA_TYPE", -1));
            }
        }
        assertEquals(Arrays.asList(0, 1, 2), types);
    }

    private void awaitSucceeded(Class<?> worker) throws Exception {
        // At most 500 rounds with a 10 ms sleep each, about 5 seconds, before the worker counts as
        // not run.
        for (int i = 0; i < 500; i++) {
            // WorkManager starts a worker from the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The lookup uses the worker's class name, the tag WorkManager gives each request
            // built for that worker.
            List<WorkInfo> infos = WorkTestApp.workInfos(app, worker);
            if (!infos.isEmpty() && infos.get(0).getState() == WorkInfo.State.SUCCEEDED) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(worker.getSimpleName() + " did not run");
    }
}
