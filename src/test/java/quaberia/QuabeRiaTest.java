package quaberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IProcessObserver;
import android.content.ContentResolver;
import android.provider.Settings;

import com.coloros.remoteguardservice.GuardServiceApp;

import guard.thread.GuardExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuabeRiaTest {
    @Test
    public void theFamilyGuardAppsSixthQuickDeathInOneVersionClearsTheFamilyDefendFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app registers its process observer at its start (initModules, on the guard handler).
        CountDownLatch started = new CountDownLatch(1);
        GuardExecutor.post(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        IProcessObserver observer = ReflectionHelpers.getStaticField(GuardServiceApp.class, "sProcessObserver");
        shadowOf(app.getPackageManager()).setNameForUid(10100, "com.coloros.melrelio");
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "oplus_system_family_defend", 1);
        // Counts are kept per version of this app (its manifest says 1.0).
        Settings.System.putString(resolver, "family_guard_crash_key", "1.0:4");

        // The system reports the family-guard app in front and its process dying.
        observer.onForegroundActivitiesChanged(7, 10100, true);
        // The app reads the wall clock: a death more than a second after reaching the front counts nothing.
        Thread.sleep(1100);
        observer.onProcessDied(7, 10100);
        assertEquals("1.0:4", Settings.System.getString(resolver, "family_guard_crash_key"));

        observer.onForegroundActivitiesChanged(8, 10100, true);
        observer.onProcessDied(8, 10100);
        assertEquals("1.0:5", Settings.System.getString(resolver, "family_guard_crash_key"));
        assertEquals(1, Settings.System.getInt(resolver, "oplus_system_family_defend"));
        observer.onForegroundActivitiesChanged(9, 10100, true);
        observer.onProcessDied(9, 10100);
        assertEquals("1.0:6", Settings.System.getString(resolver, "family_guard_crash_key"));
        assertEquals(0, Settings.System.getInt(resolver, "oplus_system_family_defend"));
    }
}
