package app.opener;

/**
 * The app's merged lambda, one kind per use. Kind 1 is the callback the minors-mode observer holds.
 */
public final class DelayedOpener {
    public final int kind;

    public DelayedOpener(int kind) {
        this.kind = kind;
    }
}
