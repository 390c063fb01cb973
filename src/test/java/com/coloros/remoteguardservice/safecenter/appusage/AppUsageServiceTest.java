/*
 * Drives the usage service through a real start of the control service, then feeds it device
 * events (app switches, game rounds, secure settings, date, shutdown and user broadcasts) and
 * checks what reaches the limit controller, the foreground repository, WorkManager and the system
 * settings. setUp waits for the app's own start on the guard handler. It then seeds a limit
 * setting for one app and a disabled-time window two to three hours ahead, starts the control
 * service and builds the usage service from the intent that service started. Each test acts and
 * then calls settle, so posted work finishes before its assertions.
 */
package com.coloros.remoteguardservice.safecenter.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.coloros.remoteguardservice.InstalledGuardServiceApp.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;
import com.coloros.remoteguardservice.InstalledGuardServiceApp;
import com.coloros.remoteguardservice.safecenter.familyguarded.FamilyGuardedService;
import com.coloros.remoteguardservice.startup.WellBeingControlService;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.games.OplusGameStatusManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.cache.TimeUtils;
import app.limit.AppLimitController;
import app.limit.MediaWatcher;
import app.time.TimeSource;
import applimit.AppLimit;
import com.coloros.remoteguardservice.worker.StartWorker;
import foreground.LimitAppRepository;
import guard.prefs.PreferencesUtil;
import guard.thread.GuardExecutor;
import wellbeing.limit.LimitSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The usage jobs, from the real start of WellBeingControlService, with the device's events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledGuardServiceApp.class)
public class AppUsageServiceTest {
    /**
     * The package that gets a limit in setUp; the tests switch to it, play its rounds and read its
     * record for the day.
     */
    private static final String GAME = "com.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * A test that destroys the service itself sets this to null, so tearDown does not destroy it
     * twice.
     */
    private ServiceController<AppUsageService> usage;
    /**
     * The intent the control service used to start the usage service; one test rebuilds the
     * service from it.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        // The app's start (initModules) runs on the guard handler: a mark posted after it comes back
        // when it is done.
        CountDownLatch appStarted = new CountDownLatch(1);
        GuardExecutor.post(appStarted::countDown);
        appStarted.await(30, TimeUnit.SECONDS);
        // The limit setting for GAME is inserted through this authority, so the provider must be
        // registered before the insert below.
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        ContentValues setting = new ContentValues();
        setting.put("app_package", GAME);
        setting.put("active_hours", 1);
        setting.put("active_minutes", 0);
        setting.put("limit_mode", 3);
        setting.put("round_number", 3);
        setting.put("method", 1);
        setting.put("days_in_week", 254);
        // Inserted at LimitSettings.limitSettingsUri, the same URI the service is shown to observe
        // in the first test.
        resolver.insert(LimitSettings.limitSettingsUri, setting);
        // A disabled-time window is set: the start schedules its workers (WorkManager's database).
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.action");
        // The window starts two hours and ends three hours from now, so setUp runs outside it and
        // the service begins outside disabled time.
        disabledTime(2 * 60, 3 * 60);
        // The clock is the process's: each test's application starts it anew.
        ReflectionHelpers.setField(TimeSource.instance, "context", null);
        // Only create runs here; the first service it leaves in Robolectric's started queue is the
        // usage service's intent, and each later getNextStartedService call pops past it.
        Robolectric.buildService(WellBeingControlService.class).create();
        started = shadowOf(app).getNextStartedService();
        // The service gets create and then a start command, as the system would give it;
        // startCommand(0, 1) passes no flags and start id 1.
        usage = Robolectric.buildService(AppUsageService.class, started).create().startCommand(0, 1);
        // The device outlives a test: each one begins with the launcher in front.
        OplusAppSwitchManager.getInstance().switchToFront("com.android.launcher", null);
        // Lets the work posted by the service's start and by the switch to the launcher finish
        // before a test begins.
        settle();
    }

    @After
    public void tearDown() {
        // usage is still set unless a test destroyed the service and cleared the field; a rebuilt
        // service is destroyed here as well.
        if (usage != null) {
            usage.destroy();
        }
    }

    /** The wellbeing app's disabled-time window, every day, in minutes from now. */
    private void disabledTime(long startMinutes, long endMinutes) {
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        ContentValues window = new ContentValues();
        window.put("days_in_week", 254);
        // The window is stored as milliseconds since the start of the day, wrapped into one day by
        // floorMod: at 23:00 with startMinutes 120, now plus two hours minus the start of today is
        // 25 hours, stored as 1 hour (3,600,000 ms); negative offsets wrap forward the same way.
        window.put("time_start_of_day", Math.floorMod(now + TimeUnit.MINUTES.toMillis(startMinutes) - TimeUtils.getStartOfDay(now), day));
        window.put("time_end_of_day", Math.floorMod(now + TimeUnit.MINUTES.toMillis(endMinutes) - TimeUtils.getStartOfDay(now), day));
        window.put("method", 1);
        // The insert goes to the action authority, which setUp registers before its first call
        // here.
        resolver.insert(Uri.parse("content://com.coloros.digitalwellbeing.action/METHOD_GET_DISABLED_TIME_SETTINGS"), window);
    }

    private AppLimit gameLimit() {
        // The day key comes from TimeSource rather than the system clock, so after the calibration
        // in the new-day test it names tomorrow.
        String today = TimeUtils.formatTimestamp("yyyyMMdd", TimeSource.instance.currentTimeMillis());
        return AppLimitController.instanceProvider.getInstance(app).getAppLimit(today, GAME);
    }

    private boolean userSwitchReceiverRegistered() {
        // Scans every receiver Robolectric holds for a filter with ACTION_USER_BACKGROUND; true
        // means the service's user-switch receiver is registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_USER_BACKGROUND)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theControlServiceStartsTheUsageServiceWhichWatchesUntilItIsDestroyed() {
        // setUp already popped the first started service, and it must be the usage service.
        assertEquals(AppUsageService.class.getName(), started.getComponent().getClassName());
        // Robolectric lists the bind among the started services.
        assertEquals(AppUsageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("BindAppUsageConnection", shadowOf(app).getBoundServiceConnections().get(0).getClass().getSimpleName());
        assertEquals(FamilyGuardedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // While the service runs, it observes the limit settings URI and holds the user-background
        // receiver.
        assertFalse(shadowOf(resolver).getContentObservers(LimitSettings.limitSettingsUri).isEmpty());
        assertTrue(userSwitchReceiverRegistered());
        // settle then runs whatever destroy posted, before the unregistration is checked.
        usage.destroy();
        settle();
        assertTrue(shadowOf(resolver).getContentObservers(LimitSettings.limitSettingsUri).isEmpty());
        assertFalse(userSwitchReceiverRegistered());
        // Cleared so tearDown does not destroy the service a second time.
        usage = null;
    }

    @Test
    public void appSwitchesReachTheLimitController() {
        // Switching to GAME's activity marks its record as last in the foreground and adds it to
        // the repository's top activities.
        OplusAppSwitchManager.getInstance().switchToFront(GAME, GAME + ".Main");
        settle();
        assertTrue(gameLimit().getRecord().isLastForeground());
        assertTrue(LimitAppRepository.Holder.getInstance(app).getTopActivities().contains(GAME));
        // Switching to any other package clears the foreground mark again.
        OplusAppSwitchManager.getInstance().switchToFront("com.other", "com.other.Main");
        settle();
        assertFalse(gameLimit().getRecord().isLastForeground());
    }

    @Test
    public void startedInDisabledTimeTheServiceCoversADisabledAppBroughtToTheFront() {
        // The service is destroyed here and rebuilt after the window below is set, so it is
        // created while now lies inside the window.
        usage.destroy();
        // From one hour before now to one hour after, so now is inside the window.
        disabledTime(-60, 60);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        ComponentName cover = new ComponentName("com.coloros.digitalwellbeing", "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // GAME gets a launcher activity, so it resolves as a launchable app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cover);
        // The cover activity answers the action "com.coloros.digitalwellbeing", so a launch with
        // that action resolves to it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cover, new IntentFilter("com.coloros.digitalwellbeing"));
        // This time the service is created without a start command; tearDown destroys this new
        // instance.
        usage = Robolectric.buildService(AppUsageService.class, started).create();
        settle();
        OplusAppSwitchManager.getInstance().switchToFront(GAME, main.getClassName());
        settle();
        // The first activity started after the switch is the cover, carrying the covered package
        // and a limit_ui_type of 2.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(cover, shown.getComponent());
        assertEquals(GAME, shown.getStringExtra("package_name"));
        assertEquals(2, shown.getIntExtra("limit_ui_type", 0));
    }

    @Test
    public void aStoppedGameRoundCountsForTheGame() {
        // A round start alone leaves the used-round count at 0; only the stop that follows adds
        // one.
        OplusGameStatusManager.getInstance().notifyGameStatus(GAME, OplusGameStatusManager.STATUS_ROUND_START);
        settle();
        assertEquals(0, gameLimit().getUsedRounds());
        OplusGameStatusManager.getInstance().notifyGameStatus(GAME, OplusGameStatusManager.STATUS_ROUND_STOP);
        settle();
        assertEquals(1, gameLimit().getUsedRounds());
    }

    @Test
    public void minorsModeStartsAndStopsTheMusicWatchAndTheAssistantScreenFollows() {
        // MediaWatcher keeps the audio manager of the process's first app.
        AudioManager audio = ReflectionHelpers.getField(MediaWatcher.INSTANCE, "audioManager");
        // The shadow's own callback collection is read once, and each check below looks at it
        // again after a settings change.
        Collection<?> callbacks = ReflectionHelpers.getField(shadowOf(audio), "audioPlaybackCallbacks");
        Object watch = ReflectionHelpers.getField(MediaWatcher.INSTANCE, "playbackCallback");
        // Turning minors mode on requests audio focus, registers MediaWatcher's playback callback
        // and writes disable_assistant_screen as 1.
        Settings.Secure.putInt(resolver, "minors_mode_enabled", 1);
        settle();
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertTrue(callbacks.contains(watch));
        assertEquals(1, Settings.Secure.getInt(resolver, "disable_assistant_screen", 0));
        // Turning it off removes the playback callback again.
        Settings.Secure.putInt(resolver, "minors_mode_enabled", 0);
        settle();
        assertFalse(callbacks.contains(watch));
    }

    @Test
    public void aNewDayReopensTheAppInFrontAndAShutdownCancelsTheWork() throws Exception {
        OplusAppSwitchManager.getInstance().switchToFront(GAME, GAME + ".Main");
        settle();
        // Tomorrow at 00:05: the start of today, plus one day, plus 300,000 ms (five minutes).
        long fiveAfterMidnight = TimeUtils.getStartOfDay(System.currentTimeMillis()) + TimeUnit.DAYS.toMillis(1) + 300_000L;
        // A calibration taken at the current elapsed realtime makes the app's clock read that
        // time, so gameLimit() now asks for tomorrow's record.
        PreferencesUtil.TimeCalibratePref.saveCalibration(app, SystemClock.elapsedRealtime(), fiveAfterMidnight, true);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        settle();
        // The app that was in front when the day changed is marked in front again in the new day's
        // record.
        assertTrue(gameLimit().getRecord().isLastForeground());

        // A StartWorker set a day ahead stays pending, so the shutdown has unfinished work to
        // cancel.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(StartWorker.class).setInitialDelay(1, TimeUnit.DAYS).build();
        // get() waits until the work is stored before the shutdown broadcast is sent.
        WorkManager.getInstance(app).enqueue(work).getResult().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        settle();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
    }

    @Test
    public void aUserSentToTheBackgroundClearsTheLimitsAndStopsLimiting() throws Exception {
        // The system flag and the repository list are both set first, so the broadcast has
        // something to clear.
        Settings.System.putInt(resolver, "system_key_app_limit_flag", 1);
        LimitAppRepository.Holder.getInstance(app).saveList(List.of(GAME));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
        settle();
        // After the broadcast, the flag is 0, the prevent-indulge list is empty and the service no
        // longer observes limit settings.
        assertEquals(0, Settings.System.getInt(resolver, "system_key_app_limit_flag"));
        assertTrue(new android.app.OplusActivityManager().getPreventIndulgeList().isEmpty());
        assertTrue(shadowOf(resolver).getContentObservers(LimitSettings.limitSettingsUri).isEmpty());
    }
}
