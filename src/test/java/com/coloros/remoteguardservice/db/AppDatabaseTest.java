package com.coloros.remoteguardservice.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.dto.AppEventDto;
import database.DatabaseHolder;
import fileutil.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /** Room refuses the main thread, which is the test's thread. */
    private static <T> T inBackground(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void storedEventsStayForANewProcessAndRangesStartAtTheirStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = DatabaseHolder.Instance.get(app);
        holder.init();
        String path = inBackground(() -> {
            FileUtil.INSTANCE.getDefaultStore().insertAll(
                    new AppEventDto(0, 1, 1_000L, "a.pkg"), new AppEventDto(0, 2, 2_000L, "a.pkg"));
            return holder.getDatabase().getOpenHelper().getWritableDatabase().getPath();
        });

        AppDatabase reopened = Room.databaseBuilder(app, AppDatabase.class, path).build();
        List<AppEventDto> events = inBackground(() -> reopened.getUsageDao().queryAllBetween(1_500L, 3_000L));
        reopened.close();
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getType());
        assertEquals("a.pkg", events.get(0).getPackageName());
    }
}
