package app.opener;

import androidx.lifecycle.Observer;

import app.limit.LimitActionProcessor;

/**
 * The app's merged lambda, one kind per use. Kind 1 is the callback the minors-mode observer holds.
 * Kind 2 observes the time-guarder flag and flushes the pending limit packages.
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
