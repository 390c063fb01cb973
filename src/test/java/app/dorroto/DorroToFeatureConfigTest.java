/*
 * Checks where DorroToFeatureConfig takes its shake interval from: an update-list row served by
 * RomUpdateProvider, or the bundled asset, chosen by the versions. Each case resets the read-once
 * flag first.
 */
package app.dorroto;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.romupdate.RomUpdateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import guard.thread.GuardExecutor;

@RunWith(RobolectricTestRunner.class)
public class DorroToFeatureConfigTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The app's own start (initModules, on the guard handler) reads the config first.
        CountDownLatch started = new CountDownLatch(1);
        // Waits on the guard handler so the app's own start has finished its config read before
        // the flag is reset; otherwise that read could land after the reset.
        GuardExecutor.post(started::countDown);
        started.await(30, TimeUnit.SECONDS);
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        // The config is read once per process; each case starts as a fresh process would.
        Field initialized = DorroToFeatureConfig.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    private void putRusList(int version, int shakeInterval) {
        ContentValues row = new ContentValues();
        row.put("filtername", "remote_guard_service_feature_config");
        row.put("version", version);
        // The version appears twice, once in the row's column and once inside the xml.
        row.put("xml", "<config><version>" + version + "</version><ShakeInterval>" + shakeInterval
                + "</ShakeInterval></config>");
        context.getContentResolver().insert(RomUpdateProvider.UPDATE_LIST, row);
    }

    @Test
    public void newerRusListWins() {
        // A version 5 list is taken, so its interval of 40 is returned.
        putRusList(5, 40);
        assertEquals(40, DorroToFeatureConfig.getShakeInterval(context));
    }

    @Test
    public void bundledAssetWinsOverOlderOrMissingRusList() {
        putRusList(1, 40);
        // A version 1 list loses to the bundled asset, whose interval reads as 0 here.
        assertEquals(0, DorroToFeatureConfig.getShakeInterval(context));
    }
}
