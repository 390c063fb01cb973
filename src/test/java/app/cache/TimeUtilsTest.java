/*
 * Checks TimeUtils' usage queries against a WellbeingProvider that Robolectric serves on the usage
 * authority, plus its day-number parser. The usage helper adds rows through the provider's
 * app_usage path.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.coloros.digitalwellbeing.provider.WellbeingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void usage(String pkg, long mills, String user) {
        ContentValues values = new ContentValues();
        values.put("app_package", pkg);
        values.put("usage_mills", mills);
        values.put("minors_mode_user_name", user);
        context.getContentResolver().insert(Uri.parse("content://com.coloros.digitalwellbeing.usage/app_usage"), values);
    }

    @Test
    public void todaysUsageOfOneAppOfAListAndPerMinorsUser() {
        Robolectric.setupContentProvider(WellbeingProvider.class, "com.coloros.digitalwellbeing.usage");
        usage("a.pkg", 1000L, "kid");
        usage("a.pkg", 500L, "teen");
        usage("android", 70L, null);
        usage("b.pkg", 20L, null);
        // The a.pkg total sums both users' rows: 1000 + 500 = 1500.
        assertEquals(1500L, TimeUtils.getTimeUsedNew(context, "a.pkg", false));
        // Results follow the request order, one per entry. The absent c.pkg gives 0, and the
        // repeated a.pkg is answered again with 1500.
        assertEquals(Arrays.asList(1500L, 70L, 0L, 20L, 1500L),
                TimeUtils.getListTimeUsedNew(context, new ArrayList<>(Arrays.asList("a.pkg", "android", "c.pkg", "b.pkg", "a.pkg"))));
        // The map is keyed by package, then by user name; the teen row alone holds 500.
        Map<String, Long> perUser = TimeUtils.getTimeUsedForAllMinorsUser(context, "a.pkg", 0L).get("a.pkg");
        assertEquals(Long.valueOf(500L), perUser.get("teen"));
    }

    @Test
    public void noProviderGivesNoUsage() {
        // No provider is registered in this case, so every query falls back to 0 rather than
        // failing.
        assertEquals(0L, TimeUtils.getTimeUsedNew(context, "a.pkg", true));
        assertEquals(Arrays.asList(0L, 0L), TimeUtils.getListTimeUsedNew(context, new ArrayList<>(Arrays.asList("a.pkg", "b.pkg"))));
    }

    @Test
    public void dateToDayNumberReadsADayAndRejectsOtherText() {
        // An eight-digit day string parses to the same number, and text that is not a day gives
        // -1.
        assertEquals(20260102, TimeUtils.dateToDayNumber("20260102"));
        assertEquals(-1, TimeUtils.dateToDayNumber("day"));
    }
}
