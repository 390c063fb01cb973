/*
 * Contract for starting with a context and reporting through a StarterCallback.
 */
package guard.startup;

import android.content.Context;

import guard.callback.StarterCallback;

public interface Starter {
    void start(Context context, StarterCallback starterCallback);
}
