/*
 * Tests the disabled-time manager against windows stored through the wellbeing provider. It checks
 * what the manager's listener is told on reload, on worker broadcasts and on clock changes, and
 * which of the end, start and pre-notify workers stay pending in WorkManager. Windows are given as
 * offsets from the real clock and stored as times of day. Work is posted to the manager's own
 * handler while the main looper is idled, because the manager's thread waits on the main thread
 * while it schedules.
 */
package disabletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;
import com.coloros.remoteguardservice.worker.EndWorker;
import com.coloros.remoteguardservice.worker.PerNotifyWorker;
import com.coloros.remoteguardservice.worker.StartWorker;
import com.coloros.remoteguardservice.worker.WorkTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import app.cache.TimeUtils;
import app.time.TimeSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = WorkTestApp.class)
public class DisabledTimeManagerTest {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private final WorkTestApp app = (WorkTestApp) RuntimeEnvironment.getApplication();
    /**
     * The listener runs on the manager's thread while the test reads and clears this list, hence a
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private DisabledTimeManager manager;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance below build a new manager for this test's
        // application.
        ReflectionHelpers.setStaticField(DisabledTimeManager.class, "instance", null);
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        // The clock is started with this test's application before the manager is created.
        TimeSource.instance.start(app);
        manager = DisabledTimeManager.getInstance(app);
        manager.addListener(listener);
    }

    private final DisabledTimeListener listener = new DisabledTimeListener() {
        @Override
        public void onEnterDisabledTime(List packages, long time, boolean calibrated) {
            // Records "active", with " game" appended when com.example.game is among the packages;
            // the other two callbacks record "off" and "pre" in the same way.
            heard.add("active" + (packages.contains("com.example.game") ? " game" : ""));
        }

        @Override
        public void onExitDisabledTime(List packages, long time, boolean calibrated) {
            heard.add("off" + (packages.contains("com.example.game") ? " game" : ""));
        }

        @Override
        public void onPreNotifyEnterDisabledTime(long time, boolean calibrated) {
            heard.add("pre");
        }
    };

    /** The wellbeing app's disabled-time setting: every day from start to end (offsets from now). */
    private void window(int method, long start, long end) {
        long now = System.currentTimeMillis();
        long startOfDay = TimeUtils.getStartOfDay(now);
        ContentValues values = new ContentValues();
        values.put("days_in_week", 254);
        // Offsets wrap into one day: at 22:30 with a start of 2 hours, 24.5 hours from the start
        // of today is stored as 0.5 hours (1,800,000 ms).
        values.put("time_start_of_day", Math.floorMod(now + start - startOfDay, 24 * HOUR));
        values.put("time_end_of_day", Math.floorMod(now + end - startOfDay, 24 * HOUR));
        values.put("method", method);
        // Every test but one passes method 1; with method 0 the manager reports "off" and no
        // worker stays pending.
        app.getContentResolver().insert(Uri.parse("content://com.coloros.digitalwellbeing.action/METHOD_GET_DISABLED_TIME_SETTINGS"), values);
    }

    /**
     * Runs on the manager's own thread, as its broadcasts are handled (scheduling reads WorkManager's
     * database there and waits for the main thread), and returns what the listener heard.
     */
    private List<String> onManagerThread(Runnable runnable) throws Exception {
        // The list is cleared first, so what is returned holds only what this runnable caused.
        heard.clear();
        DisabledTimeManager.getHandler(manager).post(runnable);
        return settle();
    }

    private List<String> settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A mark is posted behind the pending work; until it runs, the main looper is idled every
        // 5 ms, because the manager's thread may be waiting on the main thread.
        DisabledTimeManager.getHandler(manager).post(done::countDown);
        while (done.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return heard;
    }

    /** A broadcast reaches the receiver on the main thread, which hands it to the manager's thread. */
    private List<String> send(Intent intent) throws Exception {
        heard.clear();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Delivers the broadcast to the receiver, which posts it on to the manager's thread that
        // settle waits for.
        shadowOf(Looper.getMainLooper()).idle();
        return settle();
    }

    private List<String> sendType(int type) throws Exception {
        return send(new Intent("com.coloros.safecenter.appusage.disabledtime").putExtra("EXTRA_TYPE", type));
    }

    /** Minutes from now until each worker's pending run (-1: none pending): end, start, pre-notify. */
    private List<Long> scheduled() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // The DAO is read on WorkManager's task thread, since Room refuses the main thread; get()
        // waits for the result.
        FutureTask<List<Long>> read = new FutureTask<>(() -> {
            WorkSpecDao dao = workManager.getWorkDatabase().workSpecDao();
            Long[] minutes = new Long[3];
            Class<?>[] workers = {EndWorker.class, StartWorker.class, PerNotifyWorker.class};
            for (int i = 0; i < 3; i++) {
                // Work is looked up by the worker's canonical name, and the next run time of the
                // first unfinished entry gives the minutes.
                List<String> ids = dao.getUnfinishedWorkWithTag(workers[i].getCanonicalName());
                // The result is rounded to whole minutes: a run 59 minutes 58 seconds away reads
                // as 60.
                minutes[i] = ids.isEmpty() ? -1L : Math.round((dao.getWorkSpec(ids.get(0)).calculateNextRunTime() - System.currentTimeMillis()) / (double) MINUTE);
            }
            return Arrays.asList(minutes);
        });
        workManager.getWorkTaskExecutor().executeOnTaskThread(read);
        return read.get();
    }

    @Test
    public void reloadTellsTheWindowAndSchedulesTheNextWorkers() throws Exception {
        window(1, -HOUR, HOUR);
        // Inside a window from an hour ago to an hour ahead, the listener hears "active" and only
        // the end worker is pending, 60 minutes away.
        assertEquals(Arrays.asList("active"), onManagerThread(manager::reload));
        assertEquals(Arrays.asList(60L, -1L, -1L), scheduled());

        window(1, 10 * MINUTE, HOUR);
        assertEquals(Arrays.asList("off"), onManagerThread(manager::reload));
        // A start 10 minutes ahead puts the start worker at 10 minutes and the pre-notify worker 5
        // minutes before it, at 5.
        assertEquals(Arrays.asList(-1L, 10L, 5L), scheduled());

        // none covers now and today's has passed: the next start is tomorrow's
        window(1, -3 * HOUR, -HOUR);
        assertEquals(Arrays.asList("off"), onManagerThread(manager::reload));
        // Tomorrow's start is now minus 3 hours plus 24 hours, 21 hours away (1260 minutes), and
        // pre-notify is 5 minutes earlier, at 1255.
        assertEquals(Arrays.asList(-1L, 21 * 60L, 21 * 60L - 5), scheduled());

        window(0, -HOUR, HOUR);
        assertEquals(Arrays.asList("off"), onManagerThread(manager::reload));
        // With method 0, the window that read "active" above reads "off" and no worker stays
        // pending.
        assertEquals(Arrays.asList(-1L, -1L, -1L), scheduled());
    }

    @Test
    public void theWorkersBroadcastsAndTimeChangesReEvaluate() throws Exception {
        // pre-notify is told only inside the 5 minutes before a start
        window(1, 10 * MINUTE, HOUR);
        onManagerThread(manager::reload);
        // The start is 10 minutes away, outside the 5-minute lead, so the pre-notify broadcast is
        // ignored.
        assertEquals(Arrays.asList(), sendType(2));

        long now = System.currentTimeMillis();
        // The start is 3 seconds away: the start worker rounds to 0 minutes and no pre-notify
        // worker is pending.
        window(1, 3000, HOUR);
        assertEquals(Arrays.asList("off"), onManagerThread(manager::reload));
        assertEquals(Arrays.asList(-1L, 0L, -1L), scheduled());
        // Now that the start is within the 5-minute lead, the pre-notify broadcast reaches the
        // listener.
        assertEquals(Arrays.asList("pre"), sendType(2));
        // A time zone change re-evaluates the window, which has not started yet.
        assertEquals(Arrays.asList("off"), send(new Intent(Intent.ACTION_TIMEZONE_CHANGED)));

        // Sleeps until 3.5 seconds after the captured now, half a second past the window's start.
        Thread.sleep(now + 3500 - System.currentTimeMillis());
        // other parts of the app that follow the clock may re-evaluate on TIME_SET too
        assertEquals(Collections.singleton("active"), new HashSet<>(send(new Intent(Intent.ACTION_TIME_CHANGED))));
        // Inside the window, pre-notify is ignored.
        assertEquals(Arrays.asList(), sendType(2));
        // An ignored package is then passed to the listener, which records "active game".
        assertEquals(Arrays.asList("active game"), onManagerThread(() -> manager.addIgnoredPackage("com.example.game")));
        // While the window lasts, both the start broadcast and a date change keep the ignored
        // package.
        assertEquals(Arrays.asList("active game"), sendType(0));
        assertEquals(Arrays.asList("active game"), send(new Intent(Intent.ACTION_DATE_CHANGED)));
        // Inside the window, the only pending worker is the end, about an hour away.
        assertEquals(Arrays.asList(60L, -1L, -1L), scheduled());
        // another app's end broadcast is not taken: the ignore list stays
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        heard.clear();
        // Sent from another installed package's context, so this app is not the broadcast's
        // sender.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.coloros.safecenter.appusage.disabledtime")
                .putExtra("EXTRA_TYPE", 1).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is heard, and the next start broadcast still reports the game.
        assertEquals(Arrays.asList(), settle());
        assertEquals(Arrays.asList("active game"), sendType(0));
        // the window's end (EndWorker) clears the ignore list
        assertEquals(Collections.singleton("active"), new HashSet<>(sendType(1)));
    }

    @Test
    public void aWindowAcrossMidnightCoversBothDays() throws Exception {
        ContentValues values = new ContentValues();
        values.put("days_in_week", 254);
        // From 22:00 to 06:00: the end comes before the start, so the window runs past midnight.
        values.put("time_start_of_day", 22 * HOUR);
        values.put("time_end_of_day", 6 * HOUR);
        values.put("method", 1);
        app.getContentResolver().insert(Uri.parse("content://com.coloros.digitalwellbeing.action/METHOD_GET_DISABLED_TIME_SETTINGS"), values);
        onManagerThread(manager::reload);

        long midnight = TimeUtils.getStartOfDay(System.currentTimeMillis());
        // 23:00 yesterday and 05:00 today are inside; 07:00 today and 21:00 yesterday are outside.
        assertTrue(manager.isInDisabledTime(midnight - HOUR));
        assertTrue(manager.isInDisabledTime(midnight + 5 * HOUR));
        assertFalse(manager.isInDisabledTime(midnight + 7 * HOUR));
        assertFalse(manager.isInDisabledTime(midnight - 3 * HOUR));
    }
}
