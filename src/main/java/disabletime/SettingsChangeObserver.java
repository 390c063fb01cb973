package disabletime;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.apkinfo.Logger;
import guard.prefs.PreferencesUtil;
import wellbeing.limit.ActionUris;

final class SettingsChangeObserver extends ContentObserver {
    final DisabledTimeManager context;

    SettingsChangeObserver(DisabledTimeManager dm, Handler handler) {
        super(handler);
        this.context = dm;
    }

    @Override
    public final void onChange(boolean b) {
        super.onChange(b);
        Logger.debug("DisabledTimeManager", "onChange " + b);
        Context managerContext = DisabledTimeManager.getContext(this.context);
        Uri uri = ActionUris.uri;
        PreferencesUtil.getDeviceProtectedPrefs(managerContext, "sp_disabled_time_ignore").edit().clear().apply();
        Context managerContext2 = DisabledTimeManager.getContext(this.context);
        synchronized (ActionUris.class) {
            PreferencesUtil.getDeviceProtectedPrefs(managerContext2, "sp_diabled_time_once").edit().clear().apply();
            Logger.debug("DisabledTimeConfigs", "clearSavedValidOnceTimeRange");
        }
        DisabledTimeManager.reloadSettingsFromObserver(this.context);
        DisabledTimeManager.refreshFromObserver(this.context);
    }
}
