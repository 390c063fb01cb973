/*
 * Pairs each supported AES setup with the JCA transformation string it hands to a cipher and a key
 * length in bits. It offers three modes, CTR and GCM without padding and CBC with PKCS5 padding,
 * each at 256, 192 and 128 bits. Every constant reports AES as its key algorithm.
 */
package app.crypto;

public enum AesCipherMode {
    
    AES_CTR_NOPADDING_256("AES/CTR/NoPadding", 256),
    AES_CTR_NOPADDING_192("AES/CTR/NoPadding", 192),
    AES_CTR_NOPADDING_128("AES/CTR/NoPadding", 128),
    
    AES_CBC_PKCS5Padding_256("AES/CBC/PKCS5Padding", 256),
    AES_CBC_PKCS5Padding_192("AES/CBC/PKCS5Padding", 192),
    AES_CBC_PKCS5Padding_128("AES/CBC/PKCS5Padding", 128),
    
    AES_GCM_NoPadding_256("AES/GCM/NoPadding", 256),
    AES_GCM_NoPadding_192("AES/GCM/NoPadding", 192),
    AES_GCM_NoPadding_128("AES/GCM/NoPadding", 128);
    
    private final String transformation;
    private final int keySize;
    private final KeyAlgorithm algorithm;
    
    AesCipherMode(String transformation, int keySize) {
        this.transformation = transformation;
        this.keySize = keySize;
        this.algorithm = KeyAlgorithm.AES;
    }
    
    /**
     * Returns the full transformation string, not only the mode segment: for example,
     * AES_GCM_NoPadding_128 yields "AES/GCM/NoPadding".
     */
    public String getMode() {
        return transformation;
    }
    
    public int getKeySize() {
        return keySize;
    }
    
    public KeyAlgorithm getAlgorithm() {
        return algorithm;
    }
}
