/*
 * Runs the given Runnable once, on the first dispose.
 */
package rx.disposables;

final class RunnableDisposable extends ReferenceDisposable<Runnable> {
    private static final long serialVersionUID = -8219729196779211169L;

    public RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDispose(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        // Disposal clears the reference, so after dispose this shows disposed=true followed by
        // null.
        return "RunnableDisposable(disposed=" + (get() == null) + ", " + get()  + ")";
    }
}
