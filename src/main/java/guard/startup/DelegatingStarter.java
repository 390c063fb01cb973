/*
 * Starts through a Starter chosen on the first start call: a ServiceStarter when
 * ServiceStarter.isServiceAvailable reports the service for that context, otherwise a
 * NoServiceStarter, which later calls reuse.
 */
package guard.startup;

import android.content.Context;

import guard.callback.StarterCallback;

public final class DelegatingStarter implements Starter {
    private Starter delegate = null;

    @Override
    public final void start(Context context, StarterCallback starterCallback) {
        if (this.delegate == null) {
            if (ServiceStarter.isServiceAvailable(context)) {
                this.delegate = new ServiceStarter();
            } else {
                this.delegate = new NoServiceStarter();
            }
        }
        this.delegate.start(context, starterCallback);
    }

    public static DelegatingStarter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * JVM class initialization creates the single instance on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static DelegatingStarter INSTANCE = new DelegatingStarter();
    }
}
