/*
 * Checks that app events written through AppEventManager reach the database file that
 * DatabaseHolder opens, so a second Room instance built on that same path reads them back as a new
 * process would. Writes and reads run through inBackground, off the test's main thread. The
 * package query returns the newer event first.
 */
package com.coloros.remoteguardservice.appevent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import com.coloros.remoteguardservice.db.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.dto.AppEventDto;
import database.DatabaseHolder;

@RunWith(RobolectricTestRunner.class)
public class AppEventManagerTest {
    /** Room refuses the main thread, which is the test's thread. */
    static <T> T inBackground(Callable<T> task) throws Exception {
        // Each call makes a new single-thread executor and blocks on get, so the caller waits for
        // the result, and a failure in the task comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void addedEventsStayForANewProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = DatabaseHolder.Instance.get(app);
        holder.init();
        long now = System.currentTimeMillis();
        String path = inBackground(() -> {
            AppEventManager.addEvent(AppEvent.Type.INSTALL, "kept.pkg", now - 2_000L);
            AppEventManager.addEvent(AppEvent.Type.UNINSTALL, "kept.pkg", now - 1_000L);
            // The path comes from the open helper, so the database reopened below is the very file
            // the two events went into.
            return holder.getDatabase().getOpenHelper().getWritableDatabase().getPath();
        });

        AppDatabase reopened = Room.databaseBuilder(app, AppDatabase.class, path).build();
        List<AppEventDto> events = inBackground(() -> reopened.getUsageDao()
                .queryByPackage("kept.pkg", AppEvent.Companion.getINSTALLATION_EVENTS()));
        reopened.close();
        assertEquals(2, events.size());
        // The UNINSTALL event (type 2, at now minus 1 s) is newer and comes first; its uid is
        // taken from the result because the test never sets one.
        assertEquals(new AppEventDto(events.get(0).getUid(), 2, now - 1_000L, "kept.pkg"), events.get(0));
        assertEquals(1, events.get(1).getType());
    }
}
