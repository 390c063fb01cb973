/*
 * ServiceProxy typed to IActivityManager that adds nothing to its base class.
 */
package app.system;

import android.app.IActivityManager;

import proxy.ServiceProxy;

public final class ActivityManagerProxy extends ServiceProxy<IActivityManager> {
}
