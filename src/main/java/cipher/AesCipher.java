/*
 * AES encryption and decryption over a CipherParams bundle of mode, key, data and IV. encrypt
 * draws a random IV from a shared SecureRandom; decrypt takes the IV from params. Both go through
 * run, which picks a GCM spec with a 128-bit tag or a plain IV spec. run also narrows the JCE's
 * exceptions to the three declared types.
 */
package cipher;

import app.crypto.CipherParams;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import kotlin.Pair;

/**
 * AES with the JDK's ciphers. Encryption makes a fresh IV (12 bytes for GCM, 16 otherwise) and
 * returns it with the ciphertext; a failed tag or padding check is an InvalidKeyException.
 */
public final class AesCipher {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesCipher() {
    }

    public static Pair<byte[], byte[]> encrypt(CipherParams params) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        // 12 bytes is the IV length GCM is designed for, and 16 matches the AES block size the
        // other modes need.
        byte[] iv = new byte[params.getMode() == CipherParams.Mode.GCM ? 12 : 16];
        RANDOM.nextBytes(iv);
        // The pair is ordered ciphertext first, IV second; callers must keep the IV to decrypt.
        return new Pair<>(run(Cipher.ENCRYPT_MODE, params, iv), iv);
    }

    public static byte[] decrypt(CipherParams params) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        return run(Cipher.DECRYPT_MODE, params, params.getIv());
    }

    private static byte[] run(int opMode, CipherParams params, byte[] iv) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        // A null IV, such as params without one on decrypt, fails here with a declared exception
        // type before any cipher is built.
        if (iv == null) {
            throw new InvalidAlgorithmParameterException("iv is null");
        }
        AlgorithmParameterSpec spec = params.getMode() == CipherParams.Mode.GCM
                ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance(params.getMode().getTransformation());
            cipher.init(opMode, params.getKey(), spec);
            return cipher.doFinal(params.getData());
        } catch (NoSuchPaddingException e) {
            // A padding lookup failure is rethrown as NoSuchAlgorithmException, so an unsupported
            // transformation surfaces as a single exception type.
            throw new NoSuchAlgorithmException(e);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            // The declared types pass through unchanged. This catch must precede the
            // GeneralSecurityException one, since Java rejects a subclass catch after its
            // superclass.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }
}
