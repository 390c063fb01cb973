package multiuser;

/**
 * Both callbacks get true when the current user is the system user.
 */
public interface MultiUserListener {

    /**
     * Called when current user
     * is switched to foreground.
     */
    void onForeground(boolean systemUser);

    /**
     * Called when current user
     * is switched to background.
     */
    void onBackground(boolean systemUser);
}
