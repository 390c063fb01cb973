/*
 * Tracks an application's activities by hooking its lifecycle callbacks. Creation pushes a weak
 * reference onto a stack, and destruction searches that stack from the top and removes the
 * matching entry. Both changes lock on the tracker instance, so callbacks from different threads
 * cannot interleave their updates. Only activities created after register has been called are
 * recorded.
 */
package ipc.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Keeps a stack of created activities and drops them again when they are destroyed.
 */
public final class ActivityTracker {
    /**
     * The newest activity is on top. Weak references keep the tracker from holding a destroyed
     * activity in memory by itself.
     */
    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    /**
     * Only the created and destroyed events change the stack. The other callbacks do nothing.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks=new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            pushActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    };

    private void pushActivity(Activity activity) {
        synchronized (this) {
            if (activity != null) {
                activityStack.push(new WeakReference(activity));
            }
        }
    }

    /**
     * Scanning from the top usually finds the destroyed activity at once, because it is often the
     * newest. Only the first match is removed, and entries whose referent has already been cleared
     * are skipped, not removed.
     */
    private void removeActivity(Activity removeActivity) {
        synchronized (this) {
            if (removeActivity != null) {
                // removes the entry holding this very activity
                for (int i = activityStack.size() - 1; i >= 0; i--) {
                    // An exception while reading one entry is ignored, and the scan moves on to
                    // the next lower index.
                    try {
                        WeakReference<Activity> activityWeakReference = activityStack.get(i);
                        if (activityWeakReference != null) {
                            Activity activity = activityWeakReference.get();
                            if (activity != null) {
                                // Compares by identity, not equals, so only the very instance
                                // being destroyed matches.
                                if (activity == removeActivity) {
                                    activityStack.remove(i);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * A null application is ignored, and nothing is tracked.
     */
    public final void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

}
