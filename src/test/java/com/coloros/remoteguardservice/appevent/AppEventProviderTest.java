/*
 * Exercises AppEventProvider through the content resolver. Each call passes parallel lists of
 * range starts and ends as long arrays, and the result bundle holds one JSON string per range
 * under RESULT_EVENT_LIST. setUp waits for the app's start on the guard handler, creates the
 * provider and empties every table, so each test sees only the events it adds. Events are written
 * with AppEventManager off the main thread, then read back range by range and checked for their
 * event list, the events carried into a range, and minors-mode sessions.
 */
package com.coloros.remoteguardservice.appevent;

import static com.coloros.remoteguardservice.appevent.AppEventManagerTest.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import database.DatabaseHolder;
import guard.thread.GuardExecutor;

@RunWith(RobolectricTestRunner.class)
public class AppEventProviderTest {
    private static final Uri URI = Uri.parse("content://com.coloros.remoteguardservice.appevent");
    private static final long HOUR = 3_600_000L;
    /**
     * Ten hours back, so every event the tests add, at base plus at most 6 hours, lies in the
     * past.
     */
    private final long base = System.currentTimeMillis() - 10 * HOUR;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // The app's start (initModules) runs on the guard handler: a mark posted after it comes back
        // when it is done.
        CountDownLatch started = new CountDownLatch(1);
        GuardExecutor.post(started::countDown);
        started.await(30, TimeUnit.SECONDS);
        Robolectric.buildContentProvider(AppEventProvider.class).create();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        DatabaseHolder holder = DatabaseHolder.Instance.get(RuntimeEnvironment.getApplication());
        holder.init();
        inBackground(() -> {
            // clearAllTables is a Room call and so must run off the main thread.
            holder.getDatabase().clearAllTables();
            return null;
        });
    }

    private static void add(AppEvent.Type type, String pkg, long time) throws Exception {
        inBackground(() -> {
            AppEventManager.addEvent(type, pkg, time);
            return null;
        });
    }

    /**
     * Both arrays go in as given; the provider pairs start i with end i.
     */
    private Bundle call(String method, long[] starts, long[] ends) {
        Bundle extras = new Bundle();
        extras.putLongArray("PARAM_START_TIMESTAMP_LIST", starts);
        extras.putLongArray("PARAM_END_TIMESTAMP_LIST", ends);
        return resolver.call(URI, method, null, extras);
    }

    private JsonObject range(Bundle result, int index) {
        // Parses the JSON string of the range at that index.
        return JsonParser.parseString(result.getStringArray("RESULT_EVENT_LIST")[index]).getAsJsonObject();
    }

    @Test
    public void returnsEachRangesEventsAndRecordsMinorsModeUsers() throws Exception {
        // Events at base+1h, +3h and +5h against the ranges [base+2h, base+4h] and [base+4h,
        // base+6h]: the first range catches only the uninstall at +3h, the second only b.pkg's
        // install at +5h.
        add(AppEvent.Type.INSTALL, "a.pkg", base + HOUR);
        add(AppEvent.Type.UNINSTALL, "a.pkg", base + 3 * HOUR);
        add(AppEvent.Type.INSTALL, "b.pkg", base + 5 * HOUR);

        Bundle result = call("METHOD_QUERY_ALL_INSTALLATION_EVENTS",
                new long[]{base + 2 * HOUR, base + 4 * HOUR}, new long[]{base + 4 * HOUR, base + 6 * HOUR});
        assertEquals(2, result.getStringArray("RESULT_EVENT_LIST").length);
        // a.pkg's install lies before the first range's start.
        JsonArray first = range(result, 0).getAsJsonArray("eventList");
        assertEquals(1, first.size());
        assertEquals("UNINSTALL", first.get(0).getAsJsonObject().get("type").getAsString());
        JsonObject second = range(result, 1).getAsJsonArray("eventList").get(0).getAsJsonObject();
        assertEquals("b.pkg", second.get("packageName").getAsString());

        Bundle user = new Bundle();
        user.putString("PARAM_MINORS_MODE_USER_NAME", "kid");
        // Naming a user returns no bundle and opens a minors-mode session for kid.
        assertNull(resolver.call(URI, "METHOD_SET_MINORS_MODE_USER_NAME", null, user));
        long now = System.currentTimeMillis();
        // The range [now-1h, now+1h] covers the still-open session, so it holds kid's START and a
        // second event stamped at the range's end, now+1h.
        JsonArray minors = range(call("METHOD_GET_MINORS_MODE_EVENT",
                new long[]{now - HOUR}, new long[]{now + HOUR}), 0).getAsJsonArray("eventList");
        assertEquals(2, minors.size());
        assertEquals("START", minors.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("kid", minors.get(0).getAsJsonObject().get("minorsUserName").getAsString());
        assertEquals(now + HOUR, minors.get(1).getAsJsonObject().get("timestamp").getAsLong());

        // a session begun before a range and ended inside it opens the range with a START
        Thread.sleep(5);
        long start = System.currentTimeMillis();
        Thread.sleep(5);
        // A bundle without a name ends kid's session. The sleeps place start strictly after the
        // session began and the end strictly after start, so the range [start, start+1h] opens
        // with a START stamped at start itself, followed by the END.
        assertNull(resolver.call(URI, "METHOD_SET_MINORS_MODE_USER_NAME", null, new Bundle()));
        minors = range(call("METHOD_GET_MINORS_MODE_EVENT", new long[]{start}, new long[]{start + HOUR}), 0).getAsJsonArray("eventList");
        assertEquals(2, minors.size());
        assertEquals("START", minors.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(start, minors.get(0).getAsJsonObject().get("timestamp").getAsLong());
        assertEquals("END", minors.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void carriesTheMusicStillPlayingIntoARange() throws Exception {
        // playing.pkg starts and keeps playing, while paused.pkg starts and pauses a second later;
        // all three events come before the range [base+2h, base+3h].
        add(AppEvent.Type.MUSIC_START, "playing.pkg", base + HOUR);
        add(AppEvent.Type.MUSIC_START, "paused.pkg", base + HOUR);
        add(AppEvent.Type.MUSIC_PAUSED, "paused.pkg", base + HOUR + 1_000L);

        JsonObject range = range(call("METHOD_QUERY_ALL_MUSIC_EVENTS",
                new long[]{base + 2 * HOUR}, new long[]{base + 3 * HOUR}), 0);
        // Nothing happens inside the range, yet lastEvent holds the single package still playing
        // when the range begins.
        assertEquals(0, range.getAsJsonArray("eventList").size());
        JsonArray last = range.getAsJsonArray("lastEvent");
        assertEquals(1, last.size());
        assertEquals("playing.pkg", last.get(0).getAsJsonObject().get("packageName").getAsString());
    }

    @Test
    public void skipsAReversedRangeAndRefusesUnequalLists() {
        // The first pair runs from base+2h back to base+1h and is dropped, so only the second
        // pair, [base, base+1h], is answered.
        Bundle result = call("METHOD_QUERY_ALL_APP_EVENTS",
                new long[]{base + 2 * HOUR, base}, new long[]{base + HOUR, base + HOUR});
        assertEquals(1, result.getStringArray("RESULT_EVENT_LIST").length);
        assertEquals(base, range(result, 0).get("startTimestamp").getAsLong());
        // One start against two ends gets null back instead of a bundle.
        assertNull(call("METHOD_QUERY_ALL_APP_EVENTS", new long[]{base}, new long[]{base + HOUR, base + 2 * HOUR}));
    }
}
