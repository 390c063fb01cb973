/*
 * Keeps scene configurations by scene name and one shared session key for the common scene, and
 * pools SceneCrypto objects. obtainSession reuses a pooled SceneCrypto or builds a new one bound
 * to this manager with the 60-second expiry, then schedules its refresh. releaseSession returns a
 * session to the pool only after a successful reset. getSessionState reads or replaces the shared
 * key while holding a private lock, so concurrent callers never rebuild it at the same time.
 */
package app.keymanager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import crypto.CryptoException;
import crypto.SceneCrypto;

import pool.ObjectPool;

import app.crypto.BooleanHolder;
import app.crypto.KeyType;
import app.crypto.SceneConfig;
import app.crypto.SessionState;

import scene.errors.AlgorithmUnsupportedException;
import scene.errors.InvalidParamException;
import scene.errors.SceneNotFoundException;


import session.SessionFactory;

public final class KeyManager {
    private final ObjectPool pool = new ObjectPool<>();
    /**
     * Filled only in the constructor and never changed afterwards; this code looks up only the
     * common scene name.
     */
    private final HashMap scenes;
    private final Object lock = new Object();
    /**
     * The current session key shared by every pooled session; it is replaced only inside the lock
     * in getSessionState.
     */
    private final AtomicReference<SessionState> keyHolder;
    private final int expireSeconds;

    public KeyManager(ArrayList sceneConfigs) {
        // Reading the counter makes sure SessionFactory is loaded first
        AtomicLong counter = SessionFactory.nextId;
        this.scenes = new HashMap();
        // Null entries are skipped. If two configs share a scene name, the later one replaces the
        // earlier.
        for (SceneConfig sceneConfig : (ArrayList<SceneConfig>) sceneConfigs) {
            if (sceneConfig != null) {
                scenes.put(sceneConfig.getSceneName(), sceneConfig);
            }
        }
        this.keyHolder = new AtomicReference<>();
        this.expireSeconds = 60;
    }

    public final SceneCrypto obtainSession() {
        // A null result means the pool had nothing to hand out, so a fresh session is built
        // instead.
        SceneCrypto session = (SceneCrypto) pool.acquire();
        if (session == null) {
            session = new SceneCrypto(this, this.expireSeconds);
        }
        session.scheduleRefresh();
        return session;
    }

    public final SceneConfig getSceneConfig() throws SceneNotFoundException {
        // Only the fixed common scene name is looked up. A missing entry is reported as an
        // exception, never as null.
        SceneConfig sceneConfig = (SceneConfig) this.scenes.get("melrelio_common_scene");
        if (sceneConfig != null) {
            return sceneConfig;
        }
        throw new SceneNotFoundException();
    }

    /**
     * Mode 2 (decryption) only reads the stored key, and throws if it is absent or expired. Other
     * modes rebuild it from the common scene. RSA rebuilds only when the key is absent or expired;
     * EC also rebuilds whenever booleanHolder is non-null.
     */
    public final SessionState getSessionState(int mode, BooleanHolder booleanHolder) throws SceneNotFoundException, AlgorithmUnsupportedException, NoSuchAlgorithmException, InvalidParamException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, CryptoException {
        SessionState sessionState;
        synchronized (this.lock) {
            sessionState = this.keyHolder.get();
            if (mode == 2) {
                if (sessionState == null || sessionState.isExpired()) {
                    throw new InvalidKeySpecException("The key is not generated or the key has expired in scene(melrelio_common_scene)");
                }
            } else {
                // This throws before any key work if the common scene is missing. The repeated
                // lookups below read the same unchanged map, so they find the same config.
                SceneConfig commonScene = getSceneConfig();
                if (commonScene.getKeyType() == KeyType.RSA) {
                    if (sessionState == null || sessionState.isExpired()) {
                        SceneConfig sceneConfig = (SceneConfig) this.scenes.get("melrelio_common_scene");
                        if (sceneConfig != null) {
                            sessionState = SessionFactory.create(sceneConfig, booleanHolder);
                            // Once stored, the new state is what mode-2 callers receive until it
                            // expires.
                            this.keyHolder.set(sessionState);
                        } else {
                            throw new SceneNotFoundException();
                        }
                    }
                } else if (commonScene.getKeyType() == KeyType.EC) {
                    if (sessionState == null || sessionState.isExpired() || booleanHolder != null) {
                        SceneConfig sceneConfig = (SceneConfig) this.scenes.get("melrelio_common_scene");
                        if (sceneConfig != null) {
                            sessionState = SessionFactory.create(sceneConfig, booleanHolder);
                            this.keyHolder.set(sessionState);
                        } else {
                            throw new SceneNotFoundException();
                        }
                    }
                } else {
                    // Any key type other than RSA or EC is rejected, and its enum name is carried
                    // in the exception.
                    throw new AlgorithmUnsupportedException(commonScene.getKeyType().name());
                }
            }
        }
        return sessionState;
    }

    public final boolean releaseSession(SceneCrypto crypto) {
        // A session that fails to reset is dropped rather than pooled, and false is returned;
        // otherwise the result is whatever recycle reports.
        if (!crypto.reset()) {
            return false;
        }
        return pool.recycle(crypto);
    }
}
