/*
 * Forwards Android user-switch broadcasts to one MultiUserListener. The constructor registers an
 * inner receiver for ACTION_USER_FOREGROUND and ACTION_USER_BACKGROUND. Each broadcast is logged
 * and then passed to onForeground or onBackground with a flag saying whether the current user is
 * the system user. setListener replaces the previous listener at any time, and release unregisters
 * the receiver.
 */
package multiuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;
import android.text.TextUtils;

import app.apkinfo.Logger;
import lifecycle.Releasable;

/**
 * Listens for user foreground and background broadcasts from construction until release
 * unregisters it.
 */
public final class MultiUserReceiver implements Releasable {

    public static final int NO_FLAGS = 0;
    private final BroadcastReceiver userReceiver;
    /**
     * Broadcasts that arrive while this is null are logged but not forwarded.
     */
    private MultiUserListener listener;
    private Context context;

    /**
     * Constructor.
     *
     * @param context context
     */
    public MultiUserReceiver(Context context) {
        this.context = context;
        userReceiver = new UserSwitchReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        // Registration happens here, so broadcasts can arrive before setListener is called.
        context.registerReceiver(userReceiver, filter);
    }

    /**
     * Sets broadcast listener.
     */
    public final void setListener(final MultiUserListener listener) {
        this.listener = listener;
    }

    /**
     * Unregisters the user switch receiver.
     */
    @Override
    public final void release() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is no longer
        // registered; the catch only logs it, so a second release call is harmless.
        if (context != null && userReceiver != null) {
            try {
                context.unregisterReceiver(userReceiver);
            } catch (Exception e) {
                util.StringHelper.logError(e,
                        new StringBuilder("release(), unregister mMultiUserBroadcastReceiver="), "a");
            }
        }
    }

    /**
     * Checks broadcast intent.
     */
    private class UserSwitchReceiver extends BroadcastReceiver {

        /**
         * Forwards user foreground and background switches to the listener.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            // This is computed for every non-null intent, including actions that match neither
            // branch below.
            final boolean isSystemUser = isSystemUser(context);
            Logger.log("a", "onReceive(), action=" + action + ", systemUser=" + isSystemUser);

            // TextUtils.equals accepts a null action, which matches neither branch and is ignored.
            if (TextUtils.equals(Intent.ACTION_USER_FOREGROUND, action)) {
                if (listener != null) {
                    listener.onForeground(isSystemUser);
                }
            } else if (TextUtils.equals(Intent.ACTION_USER_BACKGROUND, action)) {
                if (listener != null) {
                    listener.onBackground(isSystemUser);
                }
            }
        }

        /**
         * Checks if the current user is the system user; true when no context is given.
         */
        private boolean isSystemUser(Context context) {
            if (context != null) {
                final UserManager userManager =
                        (UserManager) context.getSystemService(Context.USER_SERVICE);
                // Returns false when the UserManager service is unavailable or reports a user
                // other than the system user.
                if (userManager == null || !userManager.isSystemUser()) {
                    return false;
                }
            }
            return true;
        }
    }
}
