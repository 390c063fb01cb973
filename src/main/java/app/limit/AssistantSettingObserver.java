/*
 * Two-argument callback that reacts to a secure-settings change. It logs the new boolean value and
 * the uri, then refreshes the assistant screen through AssistantScreenHelper.
 */
package app.limit;

import android.content.Context;
import android.net.Uri;

import app.apkinfo.Logger;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class AssistantSettingObserver implements Function2 {
    /**
     * Kind 0 tags the log with disable_assistant_screen and any other kind with
     * minors_mode_enabled. After logging, both kinds perform the same refresh.
     */
    public final int kind;
    public final Context context;
    
    public AssistantSettingObserver(final Context context, final int kind) {
        this.kind = kind;
        this.context = context;
    }
    
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (kind) {
            case 0: {
                // o must be a non-null Boolean, or the cast and unboxing throw. o2 may be a Uri or
                // null.
                final boolean booleanValue = (boolean)o;
                final Uri uri = (Uri)o2;
                Intrinsics.checkNotNullParameter(context, "$context");
                Logger.log("AssistantScreenWatcher", "registerForSettingsSecureChange.disable_assistant_screen: " + booleanValue + ", uri: " + uri);
                AssistantScreenHelper.updateAssistantScreen(context);
                // Returns Unit because a Kotlin function with no result must return it.
                return kotlin.Unit.INSTANCE;
            }
            default: {
                final boolean booleanValue = (boolean)o;
                final Uri uri = (Uri)o2;
                Intrinsics.checkNotNullParameter(context, "$context");
                Logger.log("AssistantScreenWatcher", "registerForSettingsSecureChange.minors_mode_enabled: " + booleanValue + ", uri: " + uri);
                AssistantScreenHelper.updateAssistantScreen(context);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
