/*
 * Drives AppUsageProvider's calls and the package broadcasts as other apps and the system send
 * them, under InstalledGuardServiceApp, with the wellbeing app's providers running in the same
 * process. setUp waits for the app's start on the guard thread, creates the provider, then clears
 * the app_delay table and releases the limit cache. Much of the work is handed to the guard
 * thread, so tests post a mark there and wait for it before reading state. Broadcasts to the
 * family-guard app are polled for while the main looper is idled. Results are read with direct SQL
 * on the app's database or through the wellbeing providers.
 */
package com.coloros.remoteguardservice.safecenter.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;
import com.coloros.remoteguardservice.InstalledGuardServiceApp;
import com.coloros.remoteguardservice.startup.WellBeingControlService;
import com.oplus.osense.OsenseResEventClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.cache.TimeUtils;
import app.limit.AppLimitCache;
import app.time.TimeSource;
import database.DatabaseHolder;
import disabletime.DisabledTimeManager;
import guard.thread.GuardExecutor;
import applimit.AppLimitRecord;
import guard.prefs.PreferencesUtil;

/** AppUsageProvider's other calls, and the package broadcasts, as other apps and the system make them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledGuardServiceApp.class)
public class AppUsageProviderCallsTest {
    private static final Uri URI = Uri.parse("content://com.coloros.remoteguardservice.appusage");
    private Application app;
    private ContentResolver resolver;
    private SupportSQLiteDatabase db;

    /**
     * Work posted to GuardExecutor before the mark runs first, so when the latch opens everything
     * posted earlier is done; a 30 s timeout fails the test with the message given.
     */
    private static void awaitGuardThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GuardExecutor.post(done::countDown);
        assertTrue("guard thread stopped", done.await(30, TimeUnit.SECONDS));
    }

    private static Bundle extra(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Runs a query that yields one value, such as count(*), and returns the first column of its
     * first row.
     */
    private int count(String sql) {
        try (Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The family-guard broadcasts of the action sent so far, once there are at least n or 10 s have passed. */
    private List<Intent> sent(String action, int n) throws InterruptedException {
        List<Intent> told = new ArrayList<>();
        // Each round idles the main looper so pending receivers run, then rebuilds the list from
        // every broadcast sent so far; repeats of the action are therefore counted, and polling
        // stops once n are found or after 100 rounds of 100 ms.
        for (int i = 0; i < 100 && told.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            told.clear();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    told.add(intent);
                }
            }
        }
        return told;
    }

    private static String today() {
        // Formats the TimeSource clock as yyyyMMdd, the date form these tests use for limit
        // records and usage rows.
        return TimeUtils.formatTimestamp("yyyyMMdd", TimeSource.instance.currentTimeMillis());
    }

    /** The wellbeing app's limit for game.pkg: 3 rounds, every day. */
    private void limitGame() {
        ContentValues setting = new ContentValues();
        setting.put("app_package", "game.pkg");
        setting.put("limit_mode", 2);
        setting.put("round_number", 3);
        setting.put("method", 1);
        setting.put("days_in_week", 254);
        // Goes into the in-process wellbeing provider registered in setUp.
        resolver.insert(Uri.parse("content://com.coloros.digitalwellbeing.usage/app_use_limit_settings"), setting);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One WellbeingProvider class serves both wellbeing authorities, and both are registered
        // before the app's start is awaited.
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        awaitGuardThread();
        Robolectric.buildContentProvider(AppUsageProvider.class).create();
        resolver = app.getContentResolver();
        db = DatabaseHolder.Instance.get(app).getDatabase().getOpenHelper().getWritableDatabase();
        // The database and the limit cache (with its app) outlive an earlier test's app in this process.
        db.execSQL("DELETE FROM app_delay");
        AppLimitCache.getInstance(app).release();
    }

    @Test
    public void startsTheServiceAndAnswersRoundsAndLetsAnAppThrough() throws Exception {
        // Under Robolectric the start is only recorded, so the test reads the recorded intent back
        // instead of running the service.
        resolver.call(URI, "METHOD_START_SERVICE", null, null);
        assertEquals(WellBeingControlService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        limitGame();
        AppLimitRecord record = new AppLimitRecord();
        record.setAppPackage("game.pkg");
        record.setDate(today());
        record.setRoundUsed(2);
        // Two rounds used today are stored in preferences for game.pkg, and the round call answers
        // with that 2; -1 is the default the test uses if game_round is missing from the reply.
        PreferencesUtil.AppLimitRecordPref.setAppLimitRecord(app, record);
        assertEquals(2, resolver.call(URI, "METHOD_GET_APP_ROUND", null, extra("extra_package", "game.pkg")).getInt("game_round", -1));

        resolver.call(URI, "METHOD_REMOVE_APP_DISABLING", null, extra("package_name", "game.pkg"));
        // After the call, game.pkg appears among DisabledTimeManager's ignored packages.
        assertTrue(DisabledTimeManager.getInstance(app).getIgnoredPackages().contains("game.pkg"));
    }

    @Test
    public void killGameStopsTheNamedGameAndNothingWithoutAName() {
        // The expected list is the packages already stopped, followed by the two named games in
        // call order; the call with an empty name adds nothing.
        List<String> stopped = OsenseResEventClient.getInstance().getStoppedPackages();
        resolver.call(URI, "METHOD_KILL_GAME", null, extra("extra_pkg_name", "net.arcade.racer"));
        resolver.call(URI, "METHOD_KILL_GAME", null, extra("extra_pkg_name", ""));
        resolver.call(URI, "METHOD_KILL_GAME", null, extra("extra_pkg_name", "org.puzzle.blocks"));
        stopped.addAll(java.util.Arrays.asList("net.arcade.racer", "org.puzzle.blocks"));
        assertEquals(stopped, OsenseResEventClient.getInstance().getStoppedPackages());
    }

    @Test
    public void deletesAllDelaysAndTheGuardThreadGoesOn() throws Exception {
        Bundle delay = extra("app_package", "game.pkg");
        delay.putInt("data", 15);
        // The insert is handled on the guard thread, hence the wait before counting rows.
        resolver.call(URI, "METHOD_INSERT_APP_USE_LIMIT_DELAY", null, delay);
        awaitGuardThread();
        assertEquals(1, count("SELECT count(*) FROM app_delay"));
        limitGame();
        // The stored 15 comes back as minutes: 15 × 60,000 ms = 900,000 ms of delay on today's
        // limit.
        assertEquals(900_000L, AppLimitCache.getInstance(app).getLimit(today(), "game.pkg").getDelayTime());

        resolver.call(URI, "METHOD_DELETE_ALL_APP_USE_LIMIT_DELAY", null, null);
        awaitGuardThread();
        assertEquals(0, count("SELECT count(*) FROM app_delay"));
        // Once every delay is deleted, the same limit reports no delay at all (null) instead of a
        // zero one.
        assertNull(AppLimitCache.getInstance(app).getLimit(today(), "game.pkg").getDelay());
    }

    @Test
    public void persistSwitchesAutomaticTimeOnOnlyWhileBound() throws Exception {
        PackageInfo wellbeing = new PackageInfo();
        wellbeing.packageName = "com.coloros.digitalwellbeing";
        wellbeing.applicationInfo = new ApplicationInfo();
        wellbeing.applicationInfo.packageName = wellbeing.packageName;
        wellbeing.applicationInfo.metaData = new Bundle();
        wellbeing.applicationInfo.metaData.putBoolean("support_family_guard", true);
        // A wellbeing package whose metadata sets support_family_guard is installed before either
        // persist call is made.
        shadowOf(app.getPackageManager()).installPackage(wellbeing);
        SharedPreferences status = app.createDeviceProtectedStorageContext()
                .getSharedPreferences("sp_family_guard_status", Context.MODE_PRIVATE);

        // With no bind flag stored, the stop call leaves automatic time off.
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 0);
        resolver.call(URI, "METHOD_PERSIST_STOP", null, null);
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));

        // commit writes before it returns, so the flag is there when the start call runs; once
        // bind is 1, the start call turns on both automatic time and automatic time zone.
        status.edit().putInt("bind", 1).commit();
        resolver.call(URI, "METHOD_PERSIST_START", null, null);
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE));
    }

    @Test
    public void aPackageAddedOrRemovedIsRecordedAndToldOnceToTheFamilyGuardApp() throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:new.pkg"));
        // The same ADDED broadcast goes out twice with a pause of a second between; the
        // family-guard app is still told only once, and only one install row (type 1) is stored.
        app.sendBroadcast(added);
        sent("coloros.melrelio.action.APP_INSTALLED", 1);
        app.sendBroadcast(added);
        Thread.sleep(1000);
        // Polling stops at the first match, so after the second send and the pause the count is
        // checked over every APP_INSTALLED broadcast sent so far.
        List<Intent> told = sent("coloros.melrelio.action.APP_INSTALLED", 1);
        assertEquals(1, told.size());
        assertEquals("com.coloros.melrelio", told.get(0).getPackage());
        assertEquals("new.pkg", told.get(0).getStringExtra("packageName"));
        assertEquals(1, count("SELECT count(*) FROM app_event_table WHERE package_name = 'new.pkg' AND type = 1"));

        // Today's usage of the app in the wellbeing app's removed-usage table, before it is removed.
        Uri removedUsage = Uri.parse("content://com.coloros.digitalwellbeing.usage/time_stamp_with_remove");
        ContentValues usage = new ContentValues();
        usage.put("package_name", "new.pkg");
        usage.put("date", today());
        usage.put("usage_mills", 5000L);
        usage.put("remove_time_stamp", 0L);
        usage.put("before_remove_usage", 0L);
        usage.put("minors_mode_user_name", "kid");
        // 5000 ms of today's usage for new.pkg, with its removal time and before-removal usage
        // still 0.
        resolver.insert(removedUsage, usage);

        Intent removed = new Intent("oplus.intent.action.PACKAGE_REMOVED", Uri.parse("package:new.pkg"));
        // EXTRA_DATA_REMOVED marks a full removal and is carried over onto the APP_REMOVED
        // broadcast.
        removed.putExtra(Intent.EXTRA_DATA_REMOVED, true);
        app.sendBroadcast(removed);
        assertTrue(sent("coloros.melrelio.action.APP_REMOVED", 1).get(0).getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false));
        assertEquals(1, count("SELECT count(*) FROM app_event_table WHERE package_name = 'new.pkg' AND type = 2"));

        // The wellbeing app's action provider hears every broadcast, repeats included.
        List<String> operations = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse("content://com.coloros.digitalwellbeing.action/app_install_remove"),
                null, "package = 'new.pkg'", null, "_id")) {
            while (c.moveToNext()) {
                // Sorted by _id, the rows follow the order in which the broadcasts were heard.
                operations.add(c.getString(c.getColumnIndex("operation")));
            }
        }
        assertEquals(java.util.Arrays.asList("install", "install", "remove"), operations);

        // The full removal writes today's usage as the before-removal usage, with the removal time.
        long before = -1;
        long stamp = 0;
        // The update to the removed-usage row happens on another thread, so the row is read up to
        // 100 times, each time after the guard thread settles, until before_remove_usage holds the
        // 5000 ms.
        for (int i = 0; i < 100 && before != 5000L; i++) {
            awaitGuardThread();
            Thread.sleep(100);
            try (Cursor c = resolver.query(removedUsage, null, "package_name = 'new.pkg'", null, null)) {
                c.moveToFirst();
                before = c.getLong(c.getColumnIndex("before_remove_usage"));
                stamp = c.getLong(c.getColumnIndex("remove_time_stamp"));
            }
        }
        assertEquals(5000L, before);
        assertTrue(stamp > 0);
    }
}
