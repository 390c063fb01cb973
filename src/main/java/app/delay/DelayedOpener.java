package app.delay;

import androidx.lifecycle.Observer;

import app.limit.LimitActionProcessor;

/**
 * Hands a value on by kind. Kind 2 observes the time-guarder flag and flushes the pending limit
 * packages.
 */
public final class DelayedOpener implements Observer<Boolean> {
    public final int kind;

    public DelayedOpener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onChanged(Boolean value) {
        if (kind == 2) {
            LimitActionProcessor.flushPendingPackages(value);
        }
    }
}
