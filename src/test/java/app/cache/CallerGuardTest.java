/*
 * Checks CallerGuard.checkCallerPermission under Robolectric: the app's own package passes, and
 * another package is refused with SecurityException until its calling pid and uid hold the
 * component-safe permission.
 */
package app.cache;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CallerGuardTest {
    @Test
    public void letsThroughTheAppItselfAndComponentSafeHoldersOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallerGuard.checkCallerPermission(app, app.getPackageName());

        // Fakes a binder caller so the check has a pid and uid to look up; the grant below goes to
        // this same pair.
        ShadowBinder.setCallingPid(4242);
        ShadowBinder.setCallingUid(10099);
        assertThrows(SecurityException.class, () -> CallerGuard.checkCallerPermission(app, "other.app"));
        shadowOf(app).grantPermissions(4242, 10099, "oplus.permission.OPLUS_COMPONENT_SAFE");
        CallerGuard.checkCallerPermission(app, "other.app");
    }
}
