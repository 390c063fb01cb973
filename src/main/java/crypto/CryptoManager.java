/*
 * Process-wide holder of one KeyManager that is built from scene configs and hands out and takes
 * back SceneCrypto sessions. init must run before getCrypto or remove, because until then the
 * store field is null and both would throw a NullPointerException. Only the first init call takes
 * effect; any later call returns without touching the store.
 */
package crypto;

import android.annotation.SuppressLint;

import app.keymanager.KeyManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CryptoManager {

    private static final Object LOCK = new Object();

    @SuppressLint("StaticFieldLeak")
    private static CryptoManager instance;

    private KeyManager store;

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static SceneCrypto getCrypto() {
        return getInstance().store.obtainSession();
    }

    private static CryptoManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CryptoManager();
            }
        }
        return instance;
    }

    public static void init(ArrayList sceneConfigs) {
        // getAndSet flips the flag atomically, so only the first of several concurrent or repeated
        // calls builds the KeyManager.
        if (initialized.getAndSet(true)) {
            return;
        }

        CryptoManager instance = getInstance();
        instance.store = new KeyManager(sceneConfigs);
    }

    public static void remove(SceneCrypto crypto) {
        getInstance().store.releaseSession(crypto);
    }
}
