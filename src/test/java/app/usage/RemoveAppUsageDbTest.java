/*
 * Checks the RemoveAppUsageDb helpers against the rows the provider stores for removed-app usage.
 * setUp adds four rows: a.pkg on two dates, with two users on the first date, and one row for
 * b.pkg. One test reads the rows and groups them; the other updates the rows of one package and
 * user.
 */
package app.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;


import com.coloros.digitalwellbeing.provider.WellbeingProvider;

import guard.settings.SettingsUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoveAppUsageDbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        row("a.pkg", "20260101", 10L, "kid");
        row("a.pkg", "20260101", 20L, "teen");
        row("a.pkg", "20260102", 30L, "kid");
        row("b.pkg", "20260101", 40L, "kid");
    }

    private void row(String pkg, String date, long usage, String user) {
        ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        values.put("date", date);
        values.put("usage_mills", usage);
        values.put("remove_time_stamp", 0L);
        values.put("before_remove_usage", 0L);
        values.put("minors_mode_user_name", user);
        // Every row goes through the provider at SettingsUris.timeStampUri, with both remove
        // columns set to zero.
        context.getContentResolver().insert(SettingsUris.timeStampUri, values);
    }

    @Test
    public void readsRowsAndGroupsOnePackageByDateAndUser() {
        assertEquals(4, RemoveAppUsageDb.getRemoveUsageList(context).size());
        // The grouping maps date to user to row; a.pkg has two dates, so the outer map has two
        // entries.
        Map<String, Map<String, RemoveAppData>> byDate = RemoveAppUsageDb.getRemoveUsageMapByPkg(context, "a.pkg");
        assertEquals(2, byDate.size());
        assertEquals(20L, byDate.get("20260101").get("teen").getUsageMills());
        assertEquals(30L, byDate.get("20260102").get("kid").getUsageMills());
        // A user with no row on that date returns null rather than throwing.
        assertNull(byDate.get("20260101").get("other"));
    }

    @Test
    public void updateWritesTheRowsOfThatPackageAndUserOnly() {
        RemoveAppData data = new RemoveAppData("a.pkg", "20260103", 99L, 5L, 99L, "kid");
        // The update touches both of a.pkg's kid rows, on two dates, and leaves the teen row and
        // b.pkg as they were.
        RemoveAppUsageDb.updateRemoveUsage(context, data);
        List<RemoveAppData> rows = RemoveAppUsageDb.getRemoveUsageList(context);
        int updated = 0;
        for (RemoveAppData row : rows) {
            boolean match = row.getPackageName().equals("a.pkg") && "kid".equals(row.getMinorsModeUserName());
            assertEquals(match, row.getUsageMills() == 99L && row.getRemoveTimeStamp() == 5L);
            updated += match ? 1 : 0;
        }
        // Exactly two rows match a.pkg and kid, so exactly two are changed.
        assertEquals(2, updated);

        // a row with no minors-mode user is found by a null user name
        row("c.pkg", "20260101", 50L, null);
        RemoveAppUsageDb.updateRemoveUsage(context, new RemoveAppData("c.pkg", "20260103", 77L, 5L, 77L, null));
        // The update rewrote the date as well, so the row is found under the new date, with a null
        // user key.
        assertEquals(77L, RemoveAppUsageDb.getRemoveUsageMapByPkg(context, "c.pkg").get("20260103").get(null).getUsageMills());
    }
}
