/*
 * create checks the config, makes the key material for the scene's key type and fills a
 * SessionState whose id is the scene name and whose public key is the client id. publicKey decodes
 * the Base64 X.509 keys that both create and wrapKey use, and hkdf derives the EC session key. For
 * RSA, wrapKey is called later with the state's secret key to produce the value sent to the peer.
 */
package session;

import android.util.Base64;

import app.crypto.AesCipherMode;
import app.crypto.BooleanHolder;
import app.crypto.KeyType;
import app.crypto.SceneConfig;
import app.crypto.SessionKeys;
import app.crypto.SessionState;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import scene.errors.AlgorithmUnsupportedException;
import scene.errors.InvalidParamException;

/**
 * Makes a scene's session key. EC: an ephemeral P-256 key pair agrees a secret with the peer's
 * public key (the scene's client id, X.509 Base64), and HKDF-SHA256 with a random salt gives the
 * AES key; the ephemeral public key and the salt go to the peer in the scene header. RSA: a random
 * AES key, wrapped with the peer's RSA public key (OAEP) when the header is built.
 */
public final class SessionFactory {
    public static final AtomicLong nextId = new AtomicLong();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionFactory() {
    }

    public static SessionState create(SceneConfig config, BooleanHolder holder) throws AlgorithmUnsupportedException, NoSuchAlgorithmException, InvalidParamException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException {
        AesCipherMode cipherMode = config.getCipherMode();
        // Both checks come before any key work, so a bad config fails with no keys generated.
        if (cipherMode == null || config.getClientId() == null) {
            throw new InvalidParamException("cipherMode or clientId");
        }
        // Key size in bits to bytes, for example 256 gives 32.
        int keyBytes = cipherMode.getKeySize() / 8;
        byte[] secret;
        SessionKeys keys = null;
        if (config.getKeyType() == KeyType.EC) {
            // The peer key is decoded first, so a malformed client id throws
            // InvalidKeySpecException before any key pair is generated.
            PublicKey peer = publicKey("EC", config.getClientId());
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            // Two-party agreement, so the single doPhase is also the last phase.
            agreement.doPhase(peer, true);
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            // With info empty, a 32-byte key uses the whole of the first HMAC-SHA256 block, and a
            // 16-byte key uses its first half.
            secret = hkdf(agreement.generateSecret(), salt, new byte[0], keyBytes);
            keys = new SessionKeys();
            // The peer needs the ephemeral public key and the salt to derive the same key, so they
            // are kept as the secret and the ticket.
            keys.setSecret(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
            keys.setTicket(Base64.encodeToString(salt, Base64.NO_WRAP));
        } else if (config.getKeyType() == KeyType.RSA) {
            // RSA keys stay null here, because the key is wrapped later by wrapKey.
            secret = new byte[keyBytes];
            RANDOM.nextBytes(secret);
        } else {
            // Any other key type, null included, ends here; null gives the message "null".
            throw new AlgorithmUnsupportedException(String.valueOf(config.getKeyType()));
        }
        SessionState state = new SessionState();
        state.setSessionId(config.getSceneName());
        state.setPublicKey(config.getClientId());
        state.setCipherMode(cipherMode);
        state.setKeySize(cipherMode.getKeySize());
        state.setSecretKey(Base64.encodeToString(secret, Base64.NO_WRAP));
        state.setKeyMaterial(keys);
        // The multiply is done in long arithmetic; 30 minutes adds 1,800,000 ms.
        state.setExpiryTime(System.currentTimeMillis() + config.getTimeoutMinutes() * 60_000L);
        return state;
    }

    /** The secret key (Base64) wrapped with the peer's RSA public key, Base64. */
    public static String wrapKey(String secretKey, KeyType keyType, String peerPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            // keyType.name() picks the KeyFactory algorithm, so it must name an RSA key for OAEP
            // wrapping to accept it.
            cipher.init(Cipher.WRAP_MODE, publicKey(keyType.name(), peerPublicKey));
            byte[] wrapped = cipher.wrap(new SecretKeySpec(Base64.decode(secretKey, Base64.NO_WRAP), "AES"));
            return Base64.encodeToString(wrapped, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    private static PublicKey publicKey(String algorithm, String encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(algorithm)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
    }

    /** RFC 5869 HKDF with HMAC-SHA256. */
    public static byte[] hkdf(byte[] ikm, byte[] salt, byte[] info, int length) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Extract step: the salt is the HMAC key; create always passes 16 bytes, and SecretKeySpec
        // rejects an empty array.
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(ikm);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        byte[] out = new byte[length];
        byte[] block = new byte[0];
        // Expand step: each block is HMAC(PRK, previous block, info, counter). For length 40,
        // block 1 gives 32 bytes and block 2 the last 8; length 0 skips the loop and returns an
        // empty array.
        for (int done = 0, i = 1; done < length; i++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) i);
            block = mac.doFinal();
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }
}
