/*
 * Checks that the limit cache builds a package's daily limit by combining three stored sources:
 * the limit setting in the provider, the delay row in the app_delay table, and the usage record in
 * preferences. setUp writes all three for a.pkg on TODAY. Each test then reads through the
 * singleton cache. tearDown releases that singleton so the next test loads from storage again.
 */
package app.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;

import applimit.AppLimit;
import applimit.AppLimitRecord;
import database.DatabaseHolder;
import guard.prefs.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLimitCacheTest {
    private static final String TODAY = "20260105";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under the usage authority, so the content resolver inserts below
        // reach a real provider instead of returning null.
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        ContentValues setting = new ContentValues();
        setting.put("app_package", "a.pkg");
        setting.put("active_hours", 1);
        // One hour plus 30 minutes gives a 90-minute limit, which the test expects as 5,400,000
        // ms.
        setting.put("active_minutes", 30);
        setting.put("limit_mode", 1);
        // Three rounds here plus the delay's two rounds give the five total rounds asserted in the
        // test.
        setting.put("round_number", 3);
        setting.put("method", 1);
        setting.put("days_in_week", 254);
        context.getContentResolver().insert(Uri.parse("content://com.coloros.digitalwellbeing.usage/app_use_limit_settings"), setting);
        ContentValues delay = new ContentValues();
        delay.put("app_package", "a.pkg");
        delay.put("type", 1);
        // The delay's 15 minutes become the 900,000 ms delay time, but only on the date in
        // delay_date.
        delay.put("data", 15);
        delay.put("rounds", 2);
        delay.put("delay_times", 1);
        delay.put("delay_action_time_stamp", 1L);
        delay.put("delay_date", TODAY);
        delay.put("delay_limit_type", 0);
        delay.put("user_id", 0L);
        // The delay row goes straight into the database table, without passing through the
        // provider.
        DatabaseHolder.Instance.get(context).getDatabase().getOpenHelper().getWritableDatabase()
                .insert("app_delay", SQLiteDatabase.CONFLICT_NONE, delay);
        AppLimitRecord record = new AppLimitRecord();
        record.setAppPackage("a.pkg");
        record.setDate(TODAY);
        // 600,000 ms is ten minutes already used today; the record is kept in preferences, not in
        // the database.
        record.setTimeUsed(600_000L);
        record.setRoundUsed(1);
        PreferencesUtil.AppLimitRecordPref.setAppLimitRecord(context, record);
    }

    @After
    public void tearDown() {
        // Clears the cached limits, so the stored state written in the next setUp is what gets
        // read.
        AppLimitCache.getInstance(context).release();
    }

    @Test
    public void todaysLimitJoinsSettingDelayAndRecordAndANewDateStartsFresh() {
        AppLimit limit = AppLimitCache.getInstance(context).getLimit(TODAY, "a.pkg");
        assertEquals(5_400_000L, limit.getTimeLimit());
        assertEquals(900_000L, limit.getDelayTime());
        assertEquals(5, limit.getTotalRounds());
        assertEquals(600_000L, limit.getTimeUsed());
        assertEquals(1, limit.getUsedRounds());

        // On another date the setting still applies, but the delay is dated TODAY and so is
        // dropped, and the usage record starts at zero.
        AppLimit tomorrow = AppLimitCache.getInstance(context).getLimit("20260106", "a.pkg");
        assertEquals(5_400_000L, tomorrow.getTimeLimit());
        assertNull(tomorrow.getDelay());
        assertEquals(0L, tomorrow.getTimeUsed());
    }

    @Test
    public void listLoadGivesLimitsOnlyForSetPackagesAndPutLimitStoresTheRecord() {
        // Only a.pkg has a setting, so b.pkg and the empty name produce no entry and the list has
        // one element.
        List<AppLimit> limits = AppLimitCache.getInstance(context).getLimits(TODAY, Arrays.asList("a.pkg", "b.pkg", ""));
        assertEquals(1, limits.size());
        assertEquals(900_000L, limits.get(0).getDelayTime());
        limits.get(0).getRecord().setTimeUsed(700_000L);
        AppLimitCache.getInstance(context).putLimit(TODAY, "a.pkg", limits.get(0));

        // After the release, the cache holds nothing in memory, so 700,000 can only come back if
        // putLimit stored the record.
        AppLimitCache.getInstance(context).release();
        assertEquals(700_000L, AppLimitCache.getInstance(context).getLimit(TODAY, "a.pkg").getTimeUsed());
    }
}
