/*
 * One scene session that encrypts and decrypts strings with an AES key obtained through getKey,
 * which takes it from the KeyManager for persistent scenes or from a small local cache otherwise.
 * Each encrypt also records a per-scene request object describing the key, and buildSceneConfig
 * serializes those requests to JSON for the peer. The released flag gates every operation: release
 * sets it and empties all state, and scheduleRefresh clears it again and posts refreshTask on the
 * main looper after timeoutSeconds. For a non-persistent scene, decrypt works only after an
 * encrypt has put a key in the cache since the last reset or release.
 */
package crypto;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import scene.SessionStore;

import app.crypto.AesCipherMode;
import app.crypto.BooleanHolder;
import app.crypto.CipherParams;
import app.crypto.JsonSerializable;
import app.crypto.KeyAlgorithm;
import app.crypto.KeyType;
import app.crypto.ProtectedKeyRequest;
import app.crypto.SaltedKeyRequest;
import app.crypto.SceneConfig;
import app.crypto.SessionKeys;
import app.crypto.SessionState;

import app.keymanager.KeyManager;

import cipher.AesCipher;

import cryptoutil.PayloadCodec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

import scene.errors.AlgorithmUnsupportedException;
import scene.errors.GenericSceneException;
import scene.errors.InvalidParamException;
import scene.errors.SceneNotFoundException;

import session.SessionFactory;

import kotlin.Pair;
import util.Job;

/**
 * Session instance for a scene:
 * <ul>
 *     <li>Session establishment with the peer</li>
 *     <li>Encryption of data with the established session key</li>
 *     <li>Decryption of data with the established session key</li>
 * </ul>
 */
public final class SceneCrypto {
    /**
     * Scene name to BooleanHolder handed to session creation; persistent scenes consume the entry
     * with remove, non-persistent ones only read it.
     */
    private final HashMap keySpecs;
    private final KeyManager store;
    /**
     * Holds the non-persistent scene's session state, so encrypt and a later decrypt use the same
     * key.
     */
    private final SessionStore keyCache;
    /**
     * Scene name to the request object built by the latest encrypt; buildSceneConfig reads from
     * here.
     */
    private final HashMap cryptoConfigs;
    private Handler handler;
    private Job refreshTask;
    /**
     * Delay in seconds before refreshTask runs; the constructor replaces the default of 60.
     */
    private int timeoutSeconds = 60;
    /**
     * Set by release and cleared by scheduleRefresh; while true, encrypt, decrypt and
     * buildSceneConfig fail with CryptoException and reset returns false.
     */
    private boolean released;

    public SceneCrypto(KeyManager keyManager, int timeout) {
        this.store = keyManager;
        this.keyCache = new SessionStore(3);
        this.cryptoConfigs = new HashMap();
        this.keySpecs = new HashMap();
        this.timeoutSeconds = timeout;
    }

    /**
     * Marks the session released and empties all three maps, so any cached key and recorded
     * request are gone until new ones are made.
     */
    public static void release(SceneCrypto sceneCrypto) {
        sceneCrypto.released = true;
        sceneCrypto.keyCache.clear();
        sceneCrypto.cryptoConfigs.clear();
        sceneCrypto.keySpecs.clear();
    }

    private SceneConfig getKeyInfo() throws SceneNotFoundException {
        return this.store.getSceneConfig();
    }

    /**
     * @param mode 1 for encryption, 2 for decryption
     */
    private SessionState getKey(int mode) throws SceneNotFoundException, AlgorithmUnsupportedException, NoSuchAlgorithmException, InvalidParamException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, CryptoException {

        // Persistent scenes get state from the KeyManager on every call, and removing the
        // BooleanHolder passes it at most once.
        if (store.getSceneConfig().isPersistent()) {
            return store.getSessionState(mode, (BooleanHolder) this.keySpecs.remove("melrelio_common_scene"));
        }
        SessionStore cache = this.keyCache;
        SessionState state = cache.getCommonSceneState();
        // With no cached state, an encryption (any mode but 2) creates and caches a new key, while
        // a decryption has no key to use and fails.
        if (state == null) {
            if (mode != 2) {
                state = SessionFactory.create(store.getSceneConfig(), (BooleanHolder) this.keySpecs.get
                        ("melrelio_common_scene"));
                cache.put(state);
            } else {
                throw new InvalidKeySpecException("The key is not generated in scene" +
                        "(melrelio_common_scene)");// 定义了encrypt的配置，但是找不到解密的。
            }
        }

        return state;

    }

    /**
     * Reactivates the session and re-arms the timer: any previously posted refreshTask is removed
     * first, so at most one is pending from this handler.
     */
    public final void scheduleRefresh() {
        this.released = false;
        Handler handler = this.handler;
        if (handler != null) {
            Job job = this.refreshTask;
            if (job != null) {
                handler.removeCallbacks(job);
            }
        }

        if (this.handler == null) {
            // Created lazily and bound to the main looper, so refreshTask always runs on the main
            // thread.
            this.handler = new Handler(Looper.getMainLooper());
        }

        if (this.refreshTask == null) {
            // The Job is built once and reused, so removeCallbacks can match the same instance
            // later.
            this.refreshTask = new Job(2, this);
        }

        // Seconds become milliseconds here, e.g. the default 60 gives a 60000 ms delay.
        this.handler.postDelayed(this.refreshTask, timeoutSeconds * 1000);
    }

    /**
     * Splits the payload into ciphertext and IV with PayloadCodec, takes the key through
     * getKey(2), and decrypts with AES only; every listed failure reaches the caller wrapped in
     * CryptoException.
     */
    public final String decrypt(String cipherText) throws CryptoException {
        try {

            if (this.released) {
                throw new GenericSceneException();
            }

            Pair<byte[], byte[]> payload = PayloadCodec.decode(cipherText);
            byte[] data = payload.getFirst();
            byte[] iv = payload.getSecond();
            SessionState keyInfoForDecryption = this.getKey(2);

            String encodedKey = keyInfoForDecryption.getSecretKey();
            AesCipherMode cipherInfo = keyInfoForDecryption.getCipherMode();
            if (KeyAlgorithm.AES != cipherInfo.getAlgorithm()) {
                throw new AlgorithmUnsupportedException(cipherInfo.getAlgorithm().name());
            }

            CipherParams.Builder builder = new CipherParams.Builder();
            builder.setMode(CipherParams.Mode.from(cipherInfo.getMode()));
            builder.setData(data);
            // The key is stored as Base64 with no line wraps and is decoded back to raw bytes
            // here.
            byte[] secretKeyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
            if (secretKeyBytes == null) {
                throw new InvalidParamException("secretKeyBytes is null");
            }
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");
            builder.setKey(secretKey);
            builder.setIv(iv);
            byte[] decryptBytes = AesCipher.decrypt(builder.build());
            // Decodes with the default charset, the same one encrypt uses in plainText.getBytes().
            return new String(decryptBytes);


        } catch (InvalidParamException | InvalidKeySpecException | JSONException | SceneNotFoundException | AlgorithmUnsupportedException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | GenericSceneException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Encrypts with the key from getKey(1), lets AesCipher produce the IV, and packs ciphertext
     * and IV with PayloadCodec so decrypt can split them again. It then records the request object
     * for this scene, built differently for RSA and EC key types.
     */
    public final String encrypt(String plainText) throws CryptoException {
        try {

            if (this.released) {
                throw new GenericSceneException();
            }

            SceneConfig keyInfoForEncryption = this.getKeyInfo();
            // For a non-persistent scene this call creates and caches the key when none exists,
            // which is what later makes decrypt possible.
            SessionState keyInfo = this.getKey(1);
            String encodedKey = keyInfo.getSecretKey();
            AesCipherMode cipherInfo = keyInfo.getCipherMode();
            if (KeyAlgorithm.AES != cipherInfo.getAlgorithm()) {
                throw new AlgorithmUnsupportedException(cipherInfo.getAlgorithm().name());
            }

            CipherParams.Builder builder = new CipherParams.Builder();
            builder.setMode(CipherParams.Mode.from(cipherInfo.getMode()));
            builder.setData(plainText.getBytes());
            byte[] secretKeyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
            if (secretKeyBytes == null) {
                throw new InvalidParamException("secretKeyBytes is null");
            }
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");
            builder.setKey(secretKey);
            Pair<byte[], byte[]> encrypted = AesCipher.encrypt(builder.build());
            byte[] iv = encrypted.getSecond();
            String payload = PayloadCodec.encode(encrypted.getFirst(), iv);
            KeyType keyType = keyInfoForEncryption.getKeyType();
            // RSA: the session key is wrapped for the client id and sent along with the public key
            // and server id.
            if (KeyType.RSA == keyType) {
                String wrappedKey = SessionFactory.wrapKey(keyInfo.getSecretKey(),
                        keyInfoForEncryption.getKeyType(), keyInfoForEncryption.getClientId());
                String publicKey = keyInfo.getPublicKey();
                String serverId = keyInfoForEncryption.getServerId();
                this.cryptoConfigs.put("melrelio_common_scene",
                        new ProtectedKeyRequest(wrappedKey, publicKey, serverId));
            } else {
                // Key types other than RSA and EC are rejected, even though the payload was
                // already built; the caller gets only the exception.
                if (KeyType.EC != keyType) {
                    throw new AlgorithmUnsupportedException(keyType.name());
                }
                // For EC, the key material is expected to be SessionKeys, which supplies key data,
                // salt and nonce.
                SessionKeys keys = (SessionKeys) keyInfo.getKeyMaterial();
                String keyData = keys.getKeyData();
                String publicKey = keyInfo.getPublicKey();
                String serverId = keyInfoForEncryption.getServerId();
                String salt = keys.getSalt();
                String nonce = keys.getNonce();
                // put replaces any earlier request for this scene, so only the most recent encrypt
                // is described.
                this.cryptoConfigs.put("melrelio_common_scene",
                        new SaltedKeyRequest(keyData, publicKey, serverId, salt, nonce));
            }
            return payload;


        } catch (SceneNotFoundException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | AlgorithmUnsupportedException | InvalidKeySpecException | JSONException | GenericSceneException | InvalidParamException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Collects the stored request for each given scene name into one map and serializes it to JSON
     * with PayloadCodec. A single unknown name fails the whole call; a repeated name only writes
     * the same entry again; no names gives the JSON of an empty map.
     */
    public final String buildSceneConfig(String... sceneNames) throws CryptoException {
        Collection scenes = Arrays.asList(sceneNames);

        try {

            if (this.released) {
                throw new GenericSceneException();
            }

            HashMap requests = new HashMap();
            for (Object scene : scenes) {
                JsonSerializable sceneConfig = (JsonSerializable) this.cryptoConfigs.get(scene);
                if (sceneConfig == null) {
                    throw new NullPointerException("scene(" + scene + ") not found in cryptoConfigs.");
                }
                requests.put(scene, sceneConfig);
            }
            return PayloadCodec.toJson(requests);

        } catch (NullPointerException | JSONException | GenericSceneException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Unlike release, reset keeps the session active: it cancels the pending refresh and drops the
     * cached key and requests, so the next encrypt makes a fresh key. It expects scheduleRefresh
     * to have run first, since handler is used directly here.
     */
    public final boolean reset() {
        if (this.released) {
            return false;
        }
        this.handler.removeCallbacks(this.refreshTask);
        this.keyCache.clear();
        this.cryptoConfigs.clear();
        this.keySpecs.clear();
        return true;
    }
}
