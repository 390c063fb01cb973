/*
 * Checks that AppUsageProvider stores a limit delay in the app_delay table and then relabels the
 * stored delay with a new user id. Each call is handled on the guard thread, so the test waits for
 * that thread before reading the table directly through the app's writable database.
 */
package com.coloros.remoteguardservice.safecenter.appusage;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.remoteguardservice.InstalledGuardServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import database.DatabaseHolder;
import guard.thread.GuardExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledGuardServiceApp.class)
public class AppUsageProviderDelayTest {
    private static final Uri URI = Uri.parse("content://com.coloros.remoteguardservice.appusage");

    /** Waits until the work posted so far on the guard thread, where the provider posts, is done. */
    private static void awaitGuardThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GuardExecutor.post(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    private static String delays(SupportSQLiteDatabase db) {
        // Sums the table up as count, package and user id, for example "1 game.pkg 0"; with a
        // single row, max returns that row's values.
        try (Cursor c = db.query("SELECT count(*), max(app_package), max(user_id) FROM app_delay")) {
            c.moveToFirst();
            return c.getInt(0) + " " + c.getString(1) + " " + c.getLong(2);
        }
    }

    @Test
    public void storesAndRelabelsTheDelays() throws Exception {
        awaitGuardThread();
        Robolectric.buildContentProvider(AppUsageProvider.class).create();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SupportSQLiteDatabase db = DatabaseHolder.Instance.get(RuntimeEnvironment.getApplication())
                .getDatabase().getOpenHelper().getWritableDatabase();
        // The table is emptied first because the database stays open across tests in the same
        // process.
        db.execSQL("DELETE FROM app_delay");

        Bundle delay = new Bundle();
        delay.putString("app_package", "game.pkg");
        delay.putInt("data", 15);
        delay.putInt("delay_limit_type", 2);
        resolver.call(URI, "METHOD_INSERT_APP_USE_LIMIT_DELAY", null, delay);
        awaitGuardThread();
        // A fresh delay is stored with user id 0.
        assertEquals("1 game.pkg 0", delays(db));

        Bundle user = new Bundle();
        user.putLong("user_id", 9L);
        resolver.call(URI, "METHOD_CHANGE_APP_USE_LIMIT_DELAY_ID", null, user);
        awaitGuardThread();
        // The change rewrites the existing row's user_id to 9 without adding a row, so the count
        // stays 1.
        assertEquals("1 game.pkg 9", delays(db));
    }
}
