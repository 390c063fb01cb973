/*
 * Tests the family-guarded service against the family-guard provider, the installed packages and
 * the bind flag kept in device-protected preferences. On start the service writes the
 * content_category setting and, when bound, starts a guard for each watched package that is
 * installed. After that, guarder rows, package broadcasts and destroy start or release those
 * guards. The guard map is read by reflection from the service's controller, and idle waits for
 * posted work before each check.
 */
package family.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.coloros.melrelio.provider.FamilyGuardProvider;
import com.coloros.remoteguardservice.InstalledGuardServiceApp;
import com.coloros.remoteguardservice.safecenter.familyguarded.FamilyGuardedService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import provider.FamilyGuardContract;

@RunWith(RobolectricTestRunner.class)
public class FamilyGuardedServiceTest {
    /**
     * The two packages the service keeps guards for; each test installs them or not to choose
     * which guards start.
     */
    private static final String WELLBEING = "com.coloros.digitalwellbeing";
    private static final String SECURITY = "com.coloros.securityguard";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test registers the provider under the contract's authority, so setting and guarder
        // rows can be written and read.
        Robolectric.setupContentProvider(FamilyGuardProvider.class, FamilyGuardContract.AUTHORITY);
    }

    @Test
    public void createWritesCategoryAndStartsInstalledGuardsWhenBound() throws Exception {
        install(WELLBEING);
        install(SECURITY);
        setBound(1);
        ServiceController<FamilyGuardedService> service = start();

        // With both packages installed and the flag bound, the category is written as "3" and both
        // guards run.
        assertEquals("3", setting());
        Map<String, Guard> guards = guards(service);
        assertTrue(started(guards.get(WELLBEING)) && started(guards.get(SECURITY)));
    }

    @Test
    public void createUpdatesExistingCategoryAndRegistersNothingWhenUnbound() throws Exception {
        ContentValues row = new ContentValues();
        row.put("guard_key", "content_category");
        row.put("guard_value", "0");
        // A content_category row holding "0" exists before the service starts.
        app.getContentResolver().insert(FamilyGuardContract.SETTING_URI, row);
        install(SECURITY);
        ServiceController<FamilyGuardedService> service = start();

        try (Cursor c = app.getContentResolver().query(FamilyGuardContract.SETTING_URI, null, null, null, null)) {
            // Still one row: the service updated the existing row instead of adding one, here to
            // "2" with only SECURITY installed.
            assertEquals(1, c.getCount());
        }
        assertEquals("2", setting());
        // Unbound, the service builds no guards at all.
        assertTrue(guards(service).isEmpty());
    }

    @Test
    public void bindChangeRegistersOnceThenReleasesGuards() throws Exception {
        install(WELLBEING);
        ServiceController<FamilyGuardedService> service = start();
        Map<String, Guard> guards = guards(service);

        setBound(1);
        // A guarder row inserted while bound starts the guard of the installed package.
        addGuarder();
        Guard wellbeing = guards.get(WELLBEING);
        assertTrue(started(wellbeing));
        addGuarder();
        // A second guarder row keeps the same guard instance instead of building a new one.
        assertSame(wellbeing, guards.get(WELLBEING));

        setBound(0);
        // Unbound and with the guarder rows deleted, the guards are stopped and removed from the
        // map the test still holds.
        app.getContentResolver().delete(FamilyGuardContract.GUARDER_URI, null, null);
        idle();
        assertTrue(guards.isEmpty());
        assertFalse(started(wellbeing));
    }

    @Test
    public void packageBroadcastsStartAndStopTheirGuard() throws Exception {
        setBound(1);
        Guard security = guards(start()).get(SECURITY);
        // The map holds a guard for SECURITY before the package is installed, but that guard stays
        // stopped.
        assertFalse(started(security));

        install(SECURITY);
        // The guard starts once the package manager reports the package and the added broadcast
        // arrives.
        broadcast(Intent.ACTION_PACKAGE_ADDED, SECURITY);
        assertTrue(started(security));

        // The package is removed from the package manager first, so the removed broadcast matches
        // the package state.
        shadowOf(app.getPackageManager()).removePackage(SECURITY);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, SECURITY);
        assertFalse(started(security));
    }

    @Test
    public void packageBroadcastIgnoredWhenUnboundRepeatedOrNotMatchingThePackageState() throws Exception {
        setBound(1);
        Guard security = guards(start()).get(SECURITY);
        // The package is not installed yet, so this added broadcast does not start the guard.
        broadcast("oplus.intent.action.PACKAGE_ADDED", SECURITY);
        assertFalse(started(security));

        install(SECURITY);
        setBound(0);
        // Installed but unbound, the broadcast is ignored.
        broadcast(Intent.ACTION_PACKAGE_ADDED, SECURITY);
        assertFalse(started(security));

        setBound(1);
        // Bound again, a further added broadcast still leaves the guard stopped.
        broadcast(Intent.ACTION_PACKAGE_ADDED, SECURITY);
        assertFalse(started(security));
    }

    @Test
    public void guarderRowsClearedOnlyWhenUnbound() {
        addGuarder();
        setBound(1);
        start();
        // Started while bound, the service keeps the guarder row.
        assertEquals(1, guarderCount());

        setBound(0);
        start();
        // Started again while unbound, it deletes the guarder rows.
        assertEquals(0, guarderCount());
    }

    @Test
    public void destroyReleasesGuards() throws Exception {
        install(WELLBEING);
        setBound(1);
        ServiceController<FamilyGuardedService> service = start();
        // The controller and its handler are taken from private fields by reflection.
        GuardController controller = field(service.get(), "guard");
        Map<String, Guard> guards = GuardController.getGuards(controller);
        Guard wellbeing = guards.get(WELLBEING);
        Looper looper = ((Handler) field(controller, "handler")).getLooper();
        // Holds the guard thread, so that destroy's tasks queue behind this one.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // Blocks the guard thread until done counts down; busy confirms that the block has begun.
        new Handler(looper).post(() -> {
            busy.countDown();
            try {
                done.await();
            } catch (InterruptedException ignored) {
            }
        });
        busy.await();

        // destroy runs while the guard thread is held, so its release work can run only after done
        // counts down.
        service.destroy();
        done.countDown();
        // Waits at most 5 seconds for the guard thread to end before the checks.
        looper.getThread().join(5000);
        assertFalse(started(wellbeing));
        assertTrue(guards.isEmpty());
    }

    private ServiceController<FamilyGuardedService> start() {
        // Gives create and a start command, then idles so the posted start work has finished.
        ServiceController<FamilyGuardedService> service = Robolectric.buildService(FamilyGuardedService.class).create().startCommand(0, 1);
        idle();
        return service;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void setBound(int bind) {
        // commit writes synchronously, so the value is in place before the next start or provider
        // change.
        app.createDeviceProtectedStorageContext().getSharedPreferences("sp_family_guard_status", Context.MODE_PRIVATE)
                .edit().putInt("bind", bind).commit();
    }

    private void addGuarder() {
        ContentValues row = new ContentValues();
        row.put("guarder_id", "parent");
        app.getContentResolver().insert(FamilyGuardContract.GUARDER_URI, row);
        idle();
    }

    private int guarderCount() {
        try (Cursor c = app.getContentResolver().query(FamilyGuardContract.GUARDER_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private String setting() {
        try (Cursor c = app.getContentResolver().query(FamilyGuardContract.SETTING_URI, null, "guard_key=?", new String[]{"content_category"}, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow("guard_value"));
        }
    }

    private void broadcast(String action, String packageName) {
        // The package name goes in a package: data URI, the form package broadcasts use.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }

    private static Map<String, Guard> guards(ServiceController<FamilyGuardedService> service) throws Exception {
        return GuardController.getGuards(field(service.get(), "guard"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class of owner, not at its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static boolean started(Guard guard) {
        // Each guard here is cast to BaseGuard to read its started flag.
        return ((BaseGuard) guard).started;
    }

    private static void idle() {
        InstalledGuardServiceApp.settle();
    }
}
