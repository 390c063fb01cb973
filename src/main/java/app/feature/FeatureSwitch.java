package app.feature;

import android.content.Context;

/**
 * The switches of the family-guard features. They rest on the bind flag that BindService stores
 * when the family-guard app tells it the device is bound to a parent (sp_family_guard_status,
 * "bind" = 1).
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    /** Whether the device is bound to a parent. */
    public static boolean isBound(Context context) {
        Context storage = context.isDeviceProtectedStorage() ? context : context.createDeviceProtectedStorageContext();
        return storage.getSharedPreferences("sp_family_guard_status", Context.MODE_PRIVATE).getInt("bind", 0) == 1;
    }

    /** Guarder rows left behind while the device is not bound are cleared. */
    public static boolean shouldClearGuarders(Context context) {
        return !isBound(context);
    }

    /** The family-guard features (automatic time, reports of an app's limits) are on while bound. */
    public static boolean isEnabled(Context context) {
        return isBound(context);
    }

    /** While bound, the parent's phone-use limit is applied without the usage-change check. */
    public static boolean isDorreTraSupported(Context context) {
        return isBound(context);
    }
}
