/*
 * Follows one limited app's music through MediaWatcher. Playback starts and stops through the
 * shadow audio manager, and the app's process dies while playing and again after being stopped.
 * The test checks what reaches a playback listener and the app-event database in each case, and
 * what stopMusicOfPackage sends out. It reuses the process observer and the context that the app
 * set up when it started, so it waits for that start first.
 */
package app.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IProcessObserver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.provider.Settings;

import com.coloros.remoteguardservice.GuardServiceApp;
import com.coloros.remoteguardservice.appevent.AppEvent;
import com.coloros.remoteguardservice.appevent.AppEventManager;
import com.oplus.osense.OsenseResEventClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import database.DatabaseHolder;
import foreground.LimitAppRepository;
import guard.thread.GuardExecutor;

@RunWith(RobolectricTestRunner.class)
public class MediaWatcherTest {

    /**
     * Reads one of MediaWatcher's static fields by reflection; null is passed because the fields
     * are static.
     */
    private static Object field(String name) throws Exception {
        Field field = MediaWatcher.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void aLimitedAppsPlaybackIsFollowedAndItsMusicStoppedInMinorsMode() throws Exception {
        // The app registers its process observer at its start (initModules, on the guard handler).
        CountDownLatch started = new CountDownLatch(1);
        // Waits until the guard executor has run the work queued ahead of this task, which
        // includes the module start that registers the observer.
        GuardExecutor.post(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        IProcessObserver observer = ReflectionHelpers.getStaticField(GuardServiceApp.class, "sProcessObserver");
        // MediaWatcher keeps the context it first loaded with; the device's parts are reached through it.
        Context context = (Context) field("appContext");
        ShadowAudioManager audio = shadowOf((AudioManager) field("audioManager"));
        // Opens the database so that the music events below have somewhere to be written.
        DatabaseHolder.Instance.get(context);
        // Maps uid 0 to the music package, so both the player and the process death with uid 0
        // resolve to it.
        shadowOf(context.getPackageManager()).setNameForUid(0, "com.example.music");
        LimitAppRepository.Holder.getInstance(context).saveList(Collections.singletonList("com.example.music"));
        // Minors mode is turned on, together with the limited list set just above, because the
        // test expects the app's music to be stopped.
        Settings.Secure.putInt(context.getContentResolver(), "minors_mode_enabled", 1);
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        MediaWatcher.addPlaybackListener(new MediaWatcher.PlaybackListener() {
            @Override
            public void onPaused(String packageName, long timestamp) {
                heard.add("paused " + packageName);
            }

            @Override
            public void onResumed(String packageName, long timestamp) {
                heard.add("resumed " + packageName);
            }
        });
        long start = System.currentTimeMillis();
        MediaWatcher.startMonitoring();

        AudioAttributes music = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
        // An active media-use player produces a resume, and a music-start event is stored in the
        // database.
        audio.setActivePlaybackConfigurationsFor(Collections.singletonList(music), true);
        assertEquals("resumed com.example.music", heard.poll(10, TimeUnit.SECONDS));
        // Room refuses the main thread, which is the test's thread.
        assertEquals(AppEvent.Type.MUSIC_START, Executors.newSingleThreadExecutor().submit(() ->
                AppEventManager.INSTANCE.queryMusicEvents(start, System.currentTimeMillis()).get(0).getType()).get());
        // The system reports deaths to the observer on a binder thread; a player not yet stopped gets no pause.
        Executors.newSingleThreadExecutor().submit(() -> {
            observer.onProcessDied(1, 0);
            return null;
        }).get();

        MediaWatcher.stopMusicOfPackage("com.example.music");
        // Stopping the app's music requests full audio focus and records the package with the
        // Osense client.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertTrue(OsenseResEventClient.getInstance().getStoppedPackages().contains("com.example.music"));

        // Once no players are active, the stopped app is reported as paused.
        audio.setActivePlaybackConfigurationsFor(Collections.emptyList(), true);
        assertEquals("paused com.example.music", heard.poll(10, TimeUnit.SECONDS));
        // The watch marks it reported just after telling the listener.
        for (int i = 0; i < 100 && !MediaWatcher.INSTANCE.getPausedMap().containsKey("com.example.music"); i++) Thread.sleep(50);
        // Its process dies once it was stopped: the pause closes its music period, newest first.
        List<AppEvent> events = Executors.newSingleThreadExecutor().submit(() -> {
            observer.onProcessDied(1, 0);
            return AppEventManager.INSTANCE.queryMusicEvents(start, System.currentTimeMillis() + 1);
        }).get();
        // The two events are the music start and its pause, with the pause first.
        assertEquals(2, events.size());
        assertEquals(AppEvent.Type.MUSIC_PAUSED, events.get(0).getType());
        MediaWatcher.stopMonitoring();
    }
}
