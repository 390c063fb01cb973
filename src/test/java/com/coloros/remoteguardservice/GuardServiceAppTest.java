package com.coloros.remoteguardservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import database.DatabaseHolder;

import guard.thread.GuardExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledGuardServiceApp.class)
public class GuardServiceAppTest {
    @Test
    public void appFromManifestRunsInitModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GuardServiceApp);
        // initModules runs on the guard handler; a mark posted after it comes back when it is done.
        CountDownLatch done = new CountDownLatch(1);
        GuardExecutor.post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertFalse(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(DatabaseHolder.Instance.get(app).getDatabase().isOpen());

        // WorkManager asks the app for its configuration when it is first used; an earlier test in
        // this process may have used it already, so it starts again here as in a new process.
        WorkManagerImpl.setDelegate(null);
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Configuration configuration = WorkManagerImpl.getInstance(app).getConfiguration();
        configuration.getInitializationExceptionHandler().accept(new IllegalStateException("init failed"));
        configuration.getSchedulingExceptionHandler().accept(new IllegalStateException("scheduling failed"));
        assertEquals(1, ShadowLog.getLogsForTag("RemoteGuard.GuardServiceApp").stream()
                .filter(log -> log.msg.equals("init failed")).count());
        assertEquals(1, ShadowLog.getLogsForTag("RemoteGuard.GuardServiceApp").stream()
                .filter(log -> log.msg.equals("scheduling failed")).count());
    }
}
