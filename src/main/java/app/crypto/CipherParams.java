/*
 * Carries the inputs of one AES operation (mode, data, key, IV), gathered by Builder and fixed
 * once built. Mode ties each value to a transformation string of the form algorithm/mode/padding,
 * and from maps such a string back. Fields are set only through Builder, which checks nothing.
 */
package app.crypto;

import javax.crypto.spec.SecretKeySpec;

// Parameters of one AES operation
public final class CipherParams {

    public enum Mode {
        CTR("AES/CTR/NoPadding"),
        CBC("AES/CBC/PKCS5Padding"),
        GCM("AES/GCM/NoPadding");

        private final String transformation;

        Mode(String transformation) {
            this.transformation = transformation;
        }

        public String getTransformation() {
            return transformation;
        }

        /**
         * Matching uses equals, so it is exact and case-sensitive: "AES/GCM/NoPadding" gives GCM,
         * while "aes/gcm/nopadding" or null throws IllegalArgumentException.
         */
        public static Mode from(String transformation) {
            for (Mode mode : values()) {
                if (mode.transformation.equals(transformation)) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("unknown transformation " + transformation);
        }
    }

    private final Mode mode;
    private final byte[] data;
    private final SecretKeySpec key;
    private final byte[] iv;

    /**
     * The arrays are assigned, not cloned, so later changes to the caller's data or IV arrays show
     * through getData and getIv.
     */
    private CipherParams(Builder builder) {
        this.mode = builder.mode;
        this.data = builder.data;
        this.key = builder.key;
        this.iv = builder.iv;
    }

    public Mode getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }

    public SecretKeySpec getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public static final class Builder {
        private Mode mode;
        private byte[] data;
        private SecretKeySpec key;
        private byte[] iv;

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setKey(SecretKeySpec key) {
            this.key = key;
            return this;
        }

        public Builder setIv(byte[] iv) {
            this.iv = iv;
            return this;
        }

        /**
         * Any field left unset is null here; calling build again makes another object that shares
         * the same arrays and key.
         */
        public CipherParams build() {
            return new CipherParams(this);
        }
    }
}
