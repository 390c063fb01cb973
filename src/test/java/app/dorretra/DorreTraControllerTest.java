/*
 * Drives DorreTraController's phone-use limit end to end under Robolectric. setUp waits for the
 * app's own start, clears the controller singleton and serves both wellbeing authorities from
 * WellbeingProvider. It seeds a one-hour limit row, two limitable packages, a top activity and an
 * empty delay table. A listener then records each callback as a string. Every step that changes
 * config waits in awaitConfig until the listener reports, since that update is scheduled rather
 * than run at once.
 */
package app.dorretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;

import app.cache.TimeUtils;
import app.limit.AppLimitCache;
import app.time.TimeSource;
import database.DatabaseHolder;
import guard.prefs.PreferencesUtil;
import guard.thread.GuardExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DorreTraControllerTest {
    private static final String USAGE = "content://com.coloros.digitalwellbeing.usage/";
    private static final String ACTION = "content://com.coloros.digitalwellbeing.action/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because awaitConfig polls its size while callbacks arrive.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private DorreTraController controller;

    /**
     * Takes alternating column names and values. Every value is stored in its string form, so 254
     * goes in as "254".
     */
    private void insert(String uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        context.getContentResolver().insert(Uri.parse(uri), values);
    }

    @Before
    public void setUp() throws Exception {
        // The app's start (initModules) runs on the guard handler: a mark posted after it comes back
        // when it is done.
        CountDownLatch started = new CountDownLatch(1);
        GuardExecutor.post(started::countDown);
        started.await(30, TimeUnit.SECONDS);
        // Clears the cached instance so that getInstance below builds a controller on this case's
        // providers and rows, not one left over from an earlier case.
        java.lang.reflect.Field current = DorreTraController.class.getDeclaredField("currentInstance");
        current.setAccessible(true);
        current.set(null, null);
        TimeSource.instance.start(context);
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        // The limit is active_hours 1 and active_minutes 0, so 3_600_000 ms. A later case clears
        // today's bit from days_in_week to turn it off.
        insert(USAGE + "phone_limit_time_list", "days_in_week", 254, "active_hours", 1, "active_minutes", 0, "state", 1);
        insert(ACTION + "EXTRA_CAN_LIMIT_APP_LIST", "app_package", "a.pkg");
        insert(ACTION + "EXTRA_CAN_LIMIT_APP_LIST", "app_package", "b.pkg");
        PreferencesUtil.ActivityMonitorPref.setTopActivities(context, List.of("a.pkg"));
        // Empties app_delay so a delay row from an earlier case cannot lift the limit.
        DatabaseHolder.Instance.get(context).getDatabase().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM app_delay");
        controller = DorreTraController.getInstance(context);
        controller.addListener(new DorreTraListener() {
            @Override
            public void onLimitCleared() {
                heard.add("cleared");
            }

            @Override
            public void onLimitChanged(long time, String packageName, boolean calibrated, boolean timerScheduleReached) {
                heard.add("limit " + packageName + " " + timerScheduleReached);
            }
        });
        // The controller's first config update must reach the listener before any case starts.
        awaitConfig();
    }

    @After
    public void tearDown() {
        // Releases the limit cache so the next case starts without state carried over from this
        // one.
        AppLimitCache.getInstance(context).release();
    }

    /** Runs the config update that a change under the limit uri schedules, until the listeners hear it. */
    private void awaitConfig() throws InterruptedException {
        int before = heard.size();
        // Polls for up to 200 rounds, each idling the main looper 50 ms and sleeping 20 ms of real
        // time, about 14 seconds in all. It fails if the listener heard nothing new.
        for (int i = 0; i < 200 && heard.size() == before; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("config update", heard.size() > before);
    }

    private void usage(String pkg, long mills) {
        insert(USAGE + "app_usage", "app_package", pkg, "usage_mills", mills);
    }

    private void changeLimitRow(int days) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("days_in_week", days);
        // A null selection updates every row of the limit table; that provider change triggers the
        // config update awaited below.
        context.getContentResolver().update(Uri.parse(USAGE + "phone_limit_time_list"), values, null, null);
        awaitConfig();
    }

    @Test
    public void usageBelowTheLimitArmsThePreNotifyAndTheLimitTimer() {
        // 600_000 ms used of the 3_600_000 ms limit leaves 3_000_000 ms.
        usage("a.pkg", 600_000L);
        PhoneUseLimitState state = controller.getPhoneUseLimitState();
        assertFalse(state.isOverLimit());
        assertEquals(3_600_000L, state.getLimit());
        assertEquals(3_000_000L, state.getLeftTime());

        heard.clear();
        // Below the limit, the listener hears only a clear.
        controller.updateDorreTraState(System.currentTimeMillis(), "a.pkg", false, false);
        assertEquals(List.of("cleared"), heard);
        // Advances 3_000_000 - 299_000 = 2_701_000 ms, which stops 299_000 ms short of the limit.
        // By then the pre-notify broadcast must already be sent, while the limit has not fired.
        ShadowLooper.idleMainLooper(3_000_000L - 299_000L, TimeUnit.MILLISECONDS);
        Intent preNotify = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("coloros.intent.action.LIMIT_APP_USE_PRE_NOTIFY", preNotify.getAction());
        assertEquals(List.of("cleared"), heard);
        // 300_000 ms more brings the total to 3_001_000 ms, past the remaining time. The limit
        // timer fires and reports timerScheduleReached true.
        ShadowLooper.idleMainLooper(300_000L, TimeUnit.MILLISECONDS);
        assertEquals(List.of("cleared", "limit a.pkg true"), heard);
    }

    @Test
    public void overTheLimitUntilAWholeDayDelayAndNoLimitOnAnotherWeekday() throws InterruptedException {
        // Usage counts across packages: 3_000_000 + 600_000 = 3_600_000 ms reaches the limit. The
        // state is over the limit with 0 left, and the listener is told at once with
        // timerScheduleReached false.
        usage("a.pkg", 3_000_000L);
        usage("b.pkg", 600_000L);
        heard.clear();
        controller.updateDorreTraState(System.currentTimeMillis(), "a.pkg", false, false);
        assertEquals(List.of("limit a.pkg false"), heard);
        assertEquals(0L, controller.getPhoneUseLimitState().getLeftTime());

        // A delay row for the platform package dated today is written straight into the database.
        // The config update that changeLimitRow triggers picks it up: the limit is lifted and the
        // delay reads 86_400_000 ms, a whole day.
        ContentValues delay = new ContentValues();
        delay.put("app_package", "android");
        delay.put("data", 0);
        delay.put("delay_action_time_stamp", System.currentTimeMillis());
        delay.put("delay_date", TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis()));
        delay.put("delay_limit_type", 2);
        delay.put("user_id", 0L);
        DatabaseHolder.Instance.get(context).getDatabase().getOpenHelper().getWritableDatabase()
                .insert("app_delay", SQLiteDatabase.CONFLICT_NONE, delay);
        changeLimitRow(254);
        PhoneUseLimitState delayed = controller.getPhoneUseLimitState();
        assertFalse(delayed.isOverLimit());
        assertEquals(86_400_000L, delayed.getDelay());

        // Clearing today's weekday bit from the days mask leaves today without a limit, so the
        // state drops to all zeros.
        int today = TimeUtils.weekDayToBit(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        changeLimitRow(254 & ~today);
        assertEquals(new PhoneUseLimitState(false, 0, 0, 0, 0), controller.getPhoneUseLimitState());
    }
}
