/*
 * ServiceProxy typed to INotificationManager that adds nothing to its base class.
 */
package app.system;

import android.app.INotificationManager;

import proxy.ServiceProxy;

public final class NotificationManagerProxy extends ServiceProxy<INotificationManager> {
}
