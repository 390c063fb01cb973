/*
 * The first task run on the guard thread. It records which guard packages are installed in the
 * settings provider, then registers the guards if the feature is already bound. Later changes come
 * from GuardObserver and the package receiver.
 */
package family.guard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import app.feature.FeatureSwitch;
import packages.PackageUtil;
import data.FamilyGuardDbUtil;
import provider.FamilyGuardContract;
import app.apkinfo.Logger;

final class InitGuardTask implements Runnable {
    final GuardController controller;

    InitGuardTask(GuardController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        GuardController controller = this.controller;
        Context context = GuardController.getContext(controller);

        boolean hasWellbeing = PackageUtil.isInstalled(context, "com.coloros.digitalwellbeing");
        boolean hasSecurityGuard = PackageUtil.isInstalled(context, "com.coloros.securityguard");

        // The value is a bit flag: digital wellbeing adds 1 and security guard adds 2. Both
        // installed gives 3, only security guard gives 2, and neither gives 0.
        int i = hasWellbeing && hasSecurityGuard ? 3 : hasWellbeing ? 1 : hasSecurityGuard ? 2 : 0;

        String value = String.valueOf(i);
        int guardKey = FamilyGuardDbUtil.CATEGORY_FLAG;

        ContentValues values = new ContentValues();
        values.put("guard_value", value);

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // This is an upsert on the row whose guard_key is content_category. The update is
            // tried first, and only when it touches 0 rows is the key added to the values and a
            // new row inserted.
            int guardKeyValueUpdateCount = contentResolver.update(FamilyGuardContract.SETTING_URI, values, "guard_key=?", new String[]{"content_category"});
            if (guardKeyValueUpdateCount == 0) {
                values.put("guard_key", "content_category");
                contentResolver.insert(FamilyGuardContract.SETTING_URI, values);
            }
            values.clear();
        } catch (Exception e) {
            Logger.error("MelreLioDBUtil", "setMelreLioSettingValue() e: " + e);
        }

        // When not bound, the guards are left for GuardObserver to register once binding is
        // reported.
        if (!FeatureSwitch.isBound(GuardController.getContext(controller))) {
            Logger.info("GuardController", "initGuardModule() it is not be bound!");
            return;
        }
        GuardController.registerGuards(controller);
    }
}
