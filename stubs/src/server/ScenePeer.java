/*
 * Stand-in for the family-guard server's side of the request encryption: its EC (P-256) scene
 * key. From a scene header (cipherInfo) that names this key it agrees the session key (ECDH with
 * the header's tmpPublicKey, HKDF-SHA256 with its salt and info) and decrypts or encrypts an
 * AES-256-GCM payload {"data", "iv"} (Base64).
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ScenePeer {
    private final KeyPair sceneKey;

    public ScenePeer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        sceneKey = generator.generateKeyPair();
    }

    /** The scene public key (X.509, Base64), for a scene config's client id. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(sceneKey.getPublic().getEncoded());
    }

    /** The AES key of a scene header that names this key, else null. */
    public byte[] sessionKey(JSONObject cipherInfo) throws Exception {
        JSONObject scene = cipherInfo.getJSONObject(cipherInfo.keys().next());
        if (!publicKey().equals(scene.optString("version")) || !scene.has("tmpPublicKey")) {
            return null;
        }
        PublicKey peer = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(scene.getString("tmpPublicKey"))));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(sceneKey.getPrivate());
        agreement.doPhase(peer, true);
        byte[] salt = Base64.getDecoder().decode(scene.getString("salt"));
        byte[] info = scene.has("info") ? Base64.getDecoder().decode(scene.getString("info")) : new byte[0];
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(agreement.generateSecret());
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update(info);
        mac.update((byte) 1);
        return Arrays.copyOf(mac.doFinal(), 32);
    }

    public static String decrypt(byte[] key, String payload) throws Exception {
        JSONObject json = new JSONObject(payload);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, Base64.getDecoder().decode(json.getString("iv"))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(json.getString("data"))), StandardCharsets.UTF_8);
    }

    public static String encrypt(byte[] key, String text) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("data", Base64.getEncoder().encodeToString(data))
                .put("iv", Base64.getEncoder().encodeToString(iv)).toString();
    }
}
