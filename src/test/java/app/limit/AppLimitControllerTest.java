/*
 * Drives the limit controller end to end against Robolectric. Limits, usage and delays are seeded
 * through the wellbeing provider, the Room database and preferences. The test then moves an app
 * between foreground and background, advances the loopers, and inspects what came out: the
 * broadcasts sent, the started activities, system settings and the launcher provider. setUp nulls
 * the singletons the controller relies on, so each test builds them for its own Application. Every
 * test calls start before driving the controller.
 */
package app.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;

import com.android.launcher.OplusFavoritesProvider;
import com.coloros.digitalwellbeing.provider.WellbeingProvider;
import com.coloros.remoteguardservice.InstalledGuardServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.cache.AsyncUtil;
import app.cache.TimeUtils;
import applimit.AppLimitRecord;
import database.DatabaseHolder;
import disabletime.DisabledTimeManager;
import foreground.LimitAppRepository;
import guard.prefs.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AppLimitControllerTest {
    /**
     * The two authorities are both served by the same provider class, registered twice in setUp.
     */
    private static final String USAGE = "content://com.coloros.digitalwellbeing.usage/";
    private static final String ACTION = "content://com.coloros.digitalwellbeing.action/";
    private static final long MINUTE = 60_000L;
    private static final String COVER = "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Dates come from the real clock, so the tests work on the current day in yyyyMMdd form, like
     * the controller.
     */
    private final String today = TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis());

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test; each test starts them for its own Application.
        AppLimitController.Companion.setInstance(null);
        setStatic(LimitAppRepository.Holder.class, "instance");
        setStatic(LimitActionProcessor.class, "handler");
        setStatic(AppLimitCache.class, "instance");
        setStatic(DisabledTimeManager.class, "instance");
        // The launcher provider is registered as well, because it receives the set of limited
        // packages and the tests read that set back from it.
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        Robolectric.setupContentProvider(OplusFavoritesProvider.class, "com.android.launcher.OplusFavoritesProvider");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        // Reflection is used to reach private static fields; setting one to null makes the next
        // lookup create a fresh instance.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Takes alternating column names and values, which must come in pairs; an odd count makes the
     * i + 1 read go past the array. Every value is stored as its string form.
     */
    private void insert(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app.getContentResolver().insert(Uri.parse(uri), values);
    }

    /** A daily limit: limitMode 2 time, 1 game rounds; every weekday. */
    private void limit(String pkg, int limitMode, int minutes, int rounds) {
        // With active_hours 0 the limit is just the minutes, so 60 becomes 3,600,000 ms; rounds
        // matter only when the mode is games.
        insert(USAGE + "app_use_limit_settings", "app_package", pkg, "alarm_mode", 1, "active_hours", 0,
                "active_minutes", minutes, "limit_mode", limitMode, "round_number", rounds, "method", 1,
                "days_in_week", 254);
    }

    /**
     * Marks the package as one that can be limited, seeds today's usage for it, and records it as
     * the top activity, all before the controller is created.
     */
    private AppLimitController start(String pkg, long usedMillis) {
        insert(ACTION + "EXTRA_CAN_LIMIT_APP_LIST", "app_package", pkg);
        insert(USAGE + "app_usage", "app_package", pkg, "usage_mills", usedMillis);
        PreferencesUtil.ActivityMonitorPref.setTopActivities(app, Collections.singletonList(pkg));
        AppLimitController controller = AppLimitController.Companion.getInstance(app);
        // The main looper runs whatever getInstance posted before start is called.
        shadowOf(Looper.getMainLooper()).idle();
        controller.start();
        return controller;
    }

    /** Runs what is due on every looper: the main one, AsyncUtil's and the limit handler's. */
    private static void idle(Duration duration) {
        InstalledGuardServiceApp.settle();
        // After time is advanced, a second call with zero runs the settle step again, so work the
        // elapsed time queued on other loopers is finished.
        if (!duration.isZero()) {
            shadowOf(Looper.getMainLooper()).idleFor(duration);
            idle(Duration.ZERO);
        }
    }

    /**
     * Collects the data bundles of the limit-screen broadcasts in the order they were sent. It
     * also requires each broadcast to be addressed to the wellbeing package.
     */
    private List<Bundle> limitScreens() {
        List<Bundle> screens = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("oplus.intent.action.ALARM_APP_USE_LIMIT".equals(intent.getAction())) {
                assertEquals("com.coloros.digitalwellbeing", intent.getPackage());
                screens.add(intent.getBundleExtra("data"));
            }
        }
        return screens;
    }

    /**
     * Counts only the pre-notify broadcasts for the given package, so other packages' warnings in
     * the same test don't count.
     */
    private int preNotifies(String pkg) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("coloros.intent.action.LIMIT_APP_USE_PRE_NOTIFY".equals(intent.getAction())
                    && pkg.equals(intent.getStringExtra("package_name"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void timeLimitPreNotifiesFiveMinutesAheadThenShowsTheLimitScreenOncePerDay() {
        limit("com.example.video", 2, 60, 0);
        // A 60-minute limit with 50 minutes used leaves 10 minutes; the warning is due 5 minutes
        // before that, so 5 minutes after the app comes to the front.
        AppLimitController controller = start("com.example.video", 50 * MINUTE);
        controller.moveToForeground(System.currentTimeMillis(), "com.example.video", false);

        // At 4 minutes 59 seconds nothing has fired; another 3 seconds takes it to 5 minutes 2
        // seconds, which is past the warning.
        idle(Duration.ofMillis(5 * MINUTE - 1000));
        assertEquals(0, preNotifies("com.example.video"));
        idle(Duration.ofMillis(3000));
        assertEquals(1, preNotifies("com.example.video"));
        assertTrue(limitScreens().isEmpty());

        // Five more minutes reach the full 10 minutes, so the limit screen is sent with
        // window_option 1 and limit_ui_type 0, and the package is stored as limited for today.
        idle(Duration.ofMillis(5 * MINUTE));
        Bundle screen = limitScreens().get(0);
        assertEquals(1, screen.getInt("window_option"));
        assertEquals("com.example.video", screen.getString("package_name"));
        assertEquals(0, screen.getInt("limit_ui_type"));
        assertEquals(Collections.singletonList("com.example.video"), PreferencesUtil.LimitAppsPref.getLimitApps(app, today));

        // In the background the count stops and the limit screen's window closes.
        controller.moveToBackground(System.currentTimeMillis(), "com.example.video", false);
        idle(Duration.ZERO);
        AppLimitRecord record = controller.getAppLimit(today, "com.example.video").getRecord();
        assertFalse(record.isLastForeground());
        // The second broadcast, with window_option 2, is the one that closes the screen opened by
        // the first.
        assertEquals(2, limitScreens().get(1).getInt("window_option"));

        // Back in front the same day, the reached limit is shown at once through the cover activity.
        ComponentName coverActivity = new ComponentName("com.coloros.digitalwellbeing", COVER);
        // The cover activity and its intent filter are registered so that the controller's intent
        // resolves and appears as a started activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(coverActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(coverActivity, new IntentFilter("com.coloros.digitalwellbeing"));
        controller.moveToForeground(System.currentTimeMillis(), "com.example.video", false);
        idle(Duration.ZERO);
        Intent cover = shadowOf(app).getNextStartedActivity();
        assertEquals(COVER, cover.getComponent().getClassName());
        assertEquals("com.example.video", cover.getStringExtra("package_name"));
    }

    @Test
    public void aDelayGrantedTodayMovesThePreNotifyAndTheLimitOn() {
        limit("com.example.delayed", 2, 60, 0);
        ContentValues delay = new ContentValues();
        delay.put("app_package", "com.example.delayed");
        delay.put("type", 1);
        // A 10-minute delay for today makes the limit 70 minutes, so with 50 used the warning
        // moves to 15 minutes and the limit to 20 minutes.
        delay.put("data", 10);
        delay.put("rounds", 0);
        delay.put("delay_times", 1);
        delay.put("delay_action_time_stamp", 1L);
        delay.put("delay_date", today);
        delay.put("delay_limit_type", 0);
        delay.put("user_id", 0L);
        DatabaseHolder.Instance.get(app).getDatabase().getOpenHelper().getWritableDatabase()
                .insert("app_delay", SQLiteDatabase.CONFLICT_NONE, delay);
        AppLimitController controller = start("com.example.delayed", 50 * MINUTE);
        controller.moveToForeground(System.currentTimeMillis(), "com.example.delayed", false);

        // 5 minutes 3 seconds is when the warning would come without the delay, and none has been
        // sent.
        idle(Duration.ofMillis(5 * MINUTE + 3000));
        assertEquals(0, preNotifies("com.example.delayed"));
        idle(Duration.ofMillis(10 * MINUTE));
        assertEquals(1, preNotifies("com.example.delayed"));
        idle(Duration.ofMillis(5 * MINUTE));
        assertEquals("com.example.delayed", limitScreens().get(0).getString("package_name"));
    }

    @Test
    public void gameRoundsCountAndTheRoundLimitShowsTheGameScreen() {
        // limit_mode 1 counts game rounds, with two allowed and the minutes left at zero.
        limit("com.example.game", 1, 0, 2);
        AppLimitController controller = start("com.example.game", 0L);

        // The first finished round leaves one round left, which brings a warning but no screen.
        AppLimitController.handleGameRoundStopped(controller, "com.example.game");
        idle(Duration.ZERO);
        assertEquals(1, preNotifies("com.example.game"));
        assertTrue(limitScreens().isEmpty());

        // The second round uses up both allowed rounds, so the game screen appears with
        // limit_ui_type 1 and game_round_used 2.
        AppLimitController.handleGameRoundStopped(controller, "com.example.game");
        idle(Duration.ZERO);
        Bundle screen = limitScreens().get(0);
        assertEquals(1, screen.getInt("window_option"));
        assertEquals(1, screen.getInt("limit_ui_type"));
        assertEquals(2, screen.getInt("game_round_used"));
    }

    @Test
    public void disabledTimeLimitsAllButTheUsableAppsUntilItEnds() {
        // Both apps get launcher activities so they count as launchable; only the clock is passed
        // in as usable during disabled time, so the video app is the one limited.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.video", "com.example.video.Main"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.clock", "com.example.clock.Main"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.video", "com.example.video.Main"), launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.clock", "com.example.clock.Main"), launcher);
        AppLimitController controller = start("com.example.video", 0L);

        controller.enterDisabledTime(Collections.singletonList("com.example.clock"), System.currentTimeMillis(), false);
        // 200 ms covers the delayed work before the screen is shown.
        idle(Duration.ofMillis(200));
        Bundle screen = limitScreens().get(0);
        assertEquals(1, screen.getInt("window_option"));
        assertEquals(2, screen.getInt("limit_ui_type"));
        assertEquals("com.example.video", screen.getString("package_name"));

        // The limited set reaches the foreground tracker, the system flag, the limit table and the launcher.
        assertEquals(Collections.singletonList("com.example.video"), LimitAppRepository.Holder.getInstance(app).getLimitedPackages());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "system_key_app_limit_flag", -1));
        assertEquals(Collections.singletonList("com.example.video"), packages(ACTION + "limit_packages"));
        assertEquals(Collections.singletonList("com.example.video"), packages("content://com.android.launcher.OplusFavoritesProvider"));

        // Leaving disabled time takes the screen away and empties the set.
        controller.exitDisabledTime(Collections.singletonList("com.example.clock"), System.currentTimeMillis(), false);
        idle(Duration.ofMillis(200));
        assertEquals(2, limitScreens().get(1).getInt("window_option"));
        // The system flag goes back to 0 and the launcher provider's list is empty, matching the 1
        // and the one package shown during disabled time.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "system_key_app_limit_flag", -1));
        assertTrue(packages("content://com.android.launcher.OplusFavoritesProvider").isEmpty());
    }

    @Test
    public void aReachedLimitRemovedOrDelayedLeavesTheLimitedAppsAndOneStillUsedUpStays() throws Exception {
        // com.example.kept starts with 0 ms of usage; the rows written next give each of the three
        // packages 20 minutes used against a 10-minute limit, so all three reach their limit.
        start("com.example.kept", 0L);
        for (String pkg : Arrays.asList("com.video.tube", "com.example.more", "com.example.kept")) {
            insert(USAGE + "app_usage", "app_package", pkg, "usage_mills", 20 * MINUTE);
            limit(pkg, 2, 10, 0);
        }
        Thread.sleep(300); // the debounce counts real time too; the second idle passes the limit handler's 100 ms
        // The first idle passes the debounce on the main looper; the second passes the limit
        // handler's 100 ms, after which all three packages have reached the launcher.
        idle(Duration.ofMillis(300));
        idle(Duration.ofMillis(200));
        assertEquals(3, packages("content://com.android.launcher.OplusFavoritesProvider").size());

        // A delay gives com.example.more 30 minutes more; the tube's limit is deleted and the settings re-read.
        DatabaseHolder.Instance.get(app).getDatabase().getOpenHelper().getWritableDatabase().execSQL("INSERT INTO app_delay"
                + " (app_package, data, delay_action_time_stamp, delay_date, user_id) VALUES (?, ?, ?, ?, ?)", new Object[]{"com.example.more", 30, 1, today, 0});
        app.getContentResolver().delete(Uri.parse(USAGE + "app_use_limit_settings"), "app_package=?", new String[]{"com.video.tube"});
        Thread.sleep(300);
        idle(Duration.ofMillis(300));
        idle(Duration.ofMillis(200));
        List<String> kept = Collections.singletonList("com.example.kept");
        assertEquals(kept, packages("content://com.android.launcher.OplusFavoritesProvider"));
        assertEquals(kept, packages(ACTION + "limit_packages"));
        assertEquals(kept, LimitAppRepository.Holder.getInstance(app).getLimitedPackages());
        // The activity manager's prevent list must match the same single package as the launcher,
        // the action provider and the repository.
        assertEquals(kept, new android.app.OplusActivityManager().getPreventIndulgeList());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "system_key_app_limit_flag", -1));
    }

    private List<String> packages(String uri) {
        List<String> list = new ArrayList<>();
        // Reads every row of the URI and collects its app_package column; getColumnIndexOrThrow
        // throws if that column is absent.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow("app_package")));
            }
        }
        return list;
    }

    @Test
    public void reachingThePhoneLimitShowsItsScreenForTheMinorsModeAppInFront() {
        // Putting the app on the minors-mode black list is what makes the phone-limit screen apply
        // to it.
        insert(ACTION + "METHOD_GET_MINORS_MODE_BLACK_LIST", "app_package", "com.example.chat");
        AppLimitController controller = start("com.example.chat", 0L);

        // When the phone limit is reached, the screen sent for the app in front has limit_ui_type
        // 8.
        controller.onDorreTraReached(0L, "com.example.chat", false, false);
        idle(Duration.ZERO);
        Bundle screen = limitScreens().get(0);
        assertEquals(8, screen.getInt("limit_ui_type"));
        assertEquals("com.example.chat", screen.getString("package_name"));
    }

    @Test
    public void aChangedLimitSettingReloadsTheLimitsAndADateChangeStartsTheNewDay() throws Exception {
        // With 70 minutes used and no limit, nothing is marked limited until the setting is added.
        AppLimitController controller = start("com.example.news", 70 * MINUTE);
        assertTrue(PreferencesUtil.LimitAppsPref.getLimitApps(app, today).isEmpty());

        // Adding a 60-minute limit below the 70 already used makes the app limited as soon as the
        // settings are reloaded.
        limit("com.example.news", 2, 60, 0);
        Thread.sleep(300); // the 200 ms debounce passes in real time too, as the caches count it
        idle(Duration.ofMillis(300));
        assertEquals(Collections.singletonList("com.example.news"), PreferencesUtil.LimitAppsPref.getLimitApps(app, today));

        long midnight = TimeUtils.getStartOfDay(System.currentTimeMillis());
        // Five minutes after midnight starts the new day, and the app's record still marks it as
        // last in the foreground.
        AppLimitController.handleDateChange(controller, midnight + 5 * MINUTE, false);
        idle(Duration.ZERO);
        assertTrue(controller.getAppLimit(today, "com.example.news").getRecord().isLastForeground());

        // while the user is still locked, a settings change leaves the stored limit-once dates
        PreferencesUtil.getDeviceProtectedPrefs(app, "dwb_limit_once").edit().putString("com.example.once", "20260101").commit();
        // With the user locked, reloading the settings must leave the stored limit-once value
        // unchanged.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        limit("com.example.news", 2, 90, 0);
        Thread.sleep(300);
        idle(Duration.ofMillis(300));
        assertEquals("20260101", PreferencesUtil.getDeviceProtectedPrefs(app, "dwb_limit_once").getString("com.example.once", null));
    }
}
