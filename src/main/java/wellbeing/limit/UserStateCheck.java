package wellbeing.limit;

import android.content.Context;
import android.os.UserManager;

import app.apkinfo.Logger;

/**
 * Reports whether the current user is unlocked by asking the system UserManager, and logs each
 * answer. Loading the class first calls AppUtils.ensureLoaded.
 */
public final class UserStateCheck {
    static {
        util.AppUtils.ensureLoaded();
    }

    public static boolean isUserUnlocked(Context ctx) {
        UserManager um = (UserManager) ctx.getSystemService("user");
        boolean unlocked = um.isUserUnlocked();
        Logger.debug("UserModifyConfigs", "userUnlocked:" + unlocked);
        return unlocked;
    }
}
