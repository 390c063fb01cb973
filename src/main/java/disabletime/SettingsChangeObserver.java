/*
 * Reacts to changes in the observed time settings by wiping the stored extra ignored packages and
 * the saved one-off window, then reloading settings and re-evaluating disabled time through the
 * manager. The clear of the one-off window takes the ActionUris class lock that
 * saveValidOnceTimeRange takes, so the two cannot interleave, and the next evaluation saves a
 * fresh window.
 */
package disabletime;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.apkinfo.Logger;
import guard.prefs.PreferencesUtil;
import wellbeing.limit.ActionUris;

final class SettingsChangeObserver extends ContentObserver {
    final DisabledTimeManager manager;

    SettingsChangeObserver(DisabledTimeManager manager, Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.debug("DisabledTimeManager", "onChange " + selfChange);
        Context managerContext = DisabledTimeManager.getContext(this.manager);
        Uri uri = ActionUris.uri;
        PreferencesUtil.getDeviceProtectedPrefs(managerContext, "sp_disabled_time_ignore").edit().clear().apply();
        synchronized (ActionUris.class) {
            PreferencesUtil.getDeviceProtectedPrefs(managerContext, "sp_diabled_time_once").edit().clear().apply();
            Logger.debug("DisabledTimeConfigs", "clearSavedValidOnceTimeRange");
        }
        DisabledTimeManager.reloadSettingsFromObserver(this.manager);
        DisabledTimeManager.refreshFromObserver(this.manager);
    }
}
