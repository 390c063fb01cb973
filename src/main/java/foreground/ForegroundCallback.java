package foreground;

/**
 * Hears the activity manager's prevent-indulge controller about the packages saved as limited.
 */
public interface ForegroundCallback {
    /** The limited list handed to the activity manager is empty. */
    void onEmpty();

    /** A limited package's activity was about to start. */
    void onPreventIndulgeActivity(String packageName);

    /** A limited package was about to start. */
    void onPreventIndulgeActivityByPkg(String packageName);
}
