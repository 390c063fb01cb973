package guard.callback;

/**
 * Told whether a starter got the app's service started.
 */
public interface StarterCallback {

    void onStarted(boolean started);
}
