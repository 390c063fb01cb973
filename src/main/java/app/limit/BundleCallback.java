/*
 * Has two separate uses. onResult passes a result bundle and package name to one of
 * LimitActionProcessor's timer starters, chosen by kind. get builds a log message for a long that
 * failed to parse. Each use casts source and extra to the types it needs.
 */
package app.limit;

import android.content.Context;
import android.os.Bundle;

import message.MessageSupplier;

public final class BundleCallback implements MessageSupplier {
    public final int kind;
    public final Object source;
    public final String key;
    public final Object extra;
    
    public BundleCallback(final LimitActionProcessor limitActionProcessor, final String key, final Context context, final int kind) {
        this.kind = kind;
        this.source = limitActionProcessor;
        this.key = key;
        // onResult casts the processor and context back out of source and extra.
        this.extra = context;
    }
    
    public final void onResult(final Bundle bundle, final String packageName) {
        final LimitActionProcessor limitActionProcessor = (LimitActionProcessor)this.source;
        final Context context = (Context)this.extra;
        // Kind 0 starts the disabled-time timer, 1 the phone-limit timer and 2 the time-limit
        // timer. Any other kind starts the round-limit timer.
        switch (kind) {
            default: {
                LimitActionProcessor.startRoundLimitTimer(limitActionProcessor, key, context, bundle, packageName);
                return;
            }
            case 2: {
                LimitActionProcessor.startTimeLimitTimer(limitActionProcessor, key, context, bundle, packageName);
                return;
            }
            case 1: {
                LimitActionProcessor.startDorreTraTimer(limitActionProcessor, key, context, bundle, packageName);
                return;
            }
            case 0: {
                LimitActionProcessor.startDisabledTimeTimer(limitActionProcessor, key, context, bundle, packageName);
                return;
            }
        }
    }
    
    @Override
    public final String get() {
        // get reads source as the unparsed string and extra as the exception. A cast fails with
        // ClassCastException unless the fields hold those types.
        final String value = (String)this.source;
        final NumberFormatException ex = (NumberFormatException)this.extra;
        // If extra is null, ex.toString() throws NullPointerException.
        return "getLong key=" + this.key + ", value=" + value + ", exception=" + ex.toString();
    }
}
