/*
 * Kotlin function that, when invoked, returns a package name for the stored value through
 * MediaWatcher. Mode 0 uses resolvePackageName and any other mode uses getPackageName. The
 * constructor takes value first and mode second.
 */
package app.limit;

public final class ModeSwitchFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final int value;

    public ModeSwitchFunction(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        String packageName;
        int mode = this.mode;
        int value = this.value;
        ((Integer) obj).intValue();
        switch (mode) {
            case 0:
                return MediaWatcher.resolvePackageName(value);
            default:
                packageName = MediaWatcher.getPackageName(value);
                return packageName;
        }
    }
}
