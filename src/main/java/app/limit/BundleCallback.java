package app.limit;

import android.content.Context;
import android.os.Bundle;

import message.MessageSupplier;

/**
 * Serves two roles. The constructor shown feeds onResult, while get reads source as the raw String
 * value and extra as the NumberFormatException it caused.
 */
public final class BundleCallback implements MessageSupplier {
    public final int kind;
    public final Object source;
    public final String key;
    public final Object extra;
    
    public BundleCallback(final LimitActionProcessor limitActionProcessor, final String key, final Context context, final int kind) {
        this.kind = kind;
        this.source = limitActionProcessor;
        this.key = key;
        this.extra = context;
    }
    
    public final void onResult(final Bundle bundle, final String s) {
        final int kind = this.kind;
        final LimitActionProcessor limitActionProcessor = (LimitActionProcessor)this.source;
        final String key = this.key;
        final Context context = (Context)this.extra;
        // Kind 0 handles limit results, 1 delay results and 2 record results. Any other kind is
        // treated as a setting result.
        switch (kind) {
            default: {
                LimitActionProcessor.handleSettingResult(limitActionProcessor, key, context, bundle, s);
                return;
            }
            case 2: {
                LimitActionProcessor.handleRecordResult(limitActionProcessor, key, context, bundle, s);
                return;
            }
            case 1: {
                LimitActionProcessor.handleDelayResult(limitActionProcessor, key, context, bundle, s);
                return;
            }
            case 0: {
                LimitActionProcessor.handleLimitResult(limitActionProcessor, key, context, bundle, s);
                return;
            }
        }
    }
    
    @Override
    public final String get() {
        // Only valid on instances whose source is a String and whose extra is a
        // NumberFormatException. Otherwise the casts throw.
        final String s = (String)this.source;
        final NumberFormatException ex = (NumberFormatException)this.extra;
        return "getLong key=" + this.key + ", value=" + s + ", exception=" + ex.toString();
    }
}
