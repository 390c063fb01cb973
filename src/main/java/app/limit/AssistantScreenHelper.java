/*
 * Forces disable_assistant_screen to 1 while minors_mode_enabled is 1. registerObservers hooks
 * both secure settings, passing each change to an AssistantSettingObserver built with 0 or 1, then
 * runs one update at once so the current state applies without waiting for a change.
 */
package app.limit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.apkinfo.Logger;
import kotlin.jvm.functions.Function2;

/**
 * Keeps the assistant screen off while minors mode is on: both secure settings are watched and
 * each change recomputes the state.
 */
public final class AssistantScreenHelper {

    public static void registerObservers(Context context) {
        registerForSettingsSecureChange(context, "disable_assistant_screen", new AssistantSettingObserver(context, 0));
        registerForSettingsSecureChange(context, "minors_mode_enabled", new AssistantSettingObserver(context, 1));
        updateAssistantScreen(context);
    }

    /**
     * Only the exact setting URI is watched (descendants off), and callbacks run on the main
     * looper; each call adds a new observer, so calling registerObservers twice doubles them.
     */
    private static void registerForSettingsSecureChange(Context context, String name, Function2 onChange) {
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(name), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        onChange.invoke(selfChange, uri);
                    }
                });
    }

    public static void updateAssistantScreen(Context context) {
        ContentResolver resolver = context.getContentResolver();
        boolean minorsMode = Settings.Secure.getInt(resolver, "minors_mode_enabled", 0) == 1;
        Logger.log("AssistantScreenWatcher", "updateAssistantScreen minorsMode: " + minorsMode);
        // A missing setting reads as 0. The write happens only when the value is not already 1,
        // and nothing here sets it back when minors mode turns off.
        if (minorsMode && Settings.Secure.getInt(resolver, "disable_assistant_screen", 0) != 1) {
            Settings.Secure.putInt(resolver, "disable_assistant_screen", 1);
        }
    }
}
