package binding;

import android.content.Context;

/** Stores the bind state where FeatureSwitch.isBound reads it (sp_family_guard_status, "bind"). */
public final class BindState {

    private BindState() {
    }

    public static void setBound(Context context, boolean bound) {
        Context storage = context.isDeviceProtectedStorage() ? context : context.createDeviceProtectedStorageContext();
        storage.getSharedPreferences("sp_family_guard_status", Context.MODE_PRIVATE).edit().putInt("bind", bound ? 1 : 0).apply();
    }
}
