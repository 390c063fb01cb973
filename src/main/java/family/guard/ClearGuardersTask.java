/*
 * When FeatureSwitch says guarders should be cleared, deletes every row at the guarder content
 * URI.
 */
package family.guard;

import android.content.Context;

import app.feature.FeatureSwitch;
import provider.FamilyGuardContract;
import app.apkinfo.Logger;

final class ClearGuardersTask implements Runnable {

    final Context context;

    ClearGuardersTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.info("GuardController", "GuardController check bound");
        if (FeatureSwitch.shouldClearGuarders(context)) {
            try {
                Logger.info("MelreLioDBUtil", "clearAllGuarder");
                context.getContentResolver().delete(FamilyGuardContract.GUARDER_URI, null, null);
            } catch (Exception e) {
                Logger.error("MelreLioDBUtil", "clearAllGuarder exception: " + e);
            }

        }
    }
}
