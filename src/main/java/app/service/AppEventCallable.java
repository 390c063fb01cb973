package app.service;

import android.os.Bundle;

import com.coloros.remoteguardservice.appevent.AppEventProvider;

import java.util.concurrent.Callable;

/**
 * Captures the provider, method and extras so that dispatchCall can run later through the Callable
 * interface.
 */
public final class AppEventCallable implements Callable<Bundle> {
    public final AppEventProvider provider;
    public final Bundle extras;
    public final String method;
    
    public AppEventCallable(final AppEventProvider provider, final String method, final String arg, final Bundle extras) {
        this.provider = provider;
        this.method = method;
        this.extras = extras;
    }
    
    @Override
    public final Bundle call() {
        return AppEventProvider.Companion.dispatchCall(this.provider, this.method, this.extras);
    }
}
