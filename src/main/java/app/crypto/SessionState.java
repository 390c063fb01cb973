/*
 * Mutable record of one session: id, public key, cipher mode, nonce, key size, Base64 AES secret,
 * key material and an absolute expiry time. isExpired compares that expiry with the wall clock, so
 * setExpiryTime needs epoch milliseconds, not a duration.
 */
package app.crypto;

// Session state
public final class SessionState {
    
    private String sessionId;
    private String publicKey;
    private AesCipherMode cipherMode;
    private String nonce;
    private int keySize;
    /**
     * Until setExpiryTime runs this is 0, so isExpired returns true for a fresh state.
     */
    private long expiryTime;
    private KeyHolder keyMaterial;
    private String secretKey;
    
    public String getSessionId() {
        return sessionId;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public String getPublicKey() {
        return publicKey;
    }
    
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    
    public AesCipherMode getCipherMode() {
        return cipherMode;
    }
    
    public void setCipherMode(AesCipherMode cipherMode) {
        this.cipherMode = cipherMode;
    }
    
    public String getNonce() {
        return nonce;
    }
    
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
    
    public int getKeySize() {
        return keySize;
    }
    
    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }
    
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
    
    /**
     * Strictly greater: at exactly expiryTime the session still counts as live, and one
     * millisecond later it is expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expiryTime;
    }
    
    /**
     * The session's AES key, Base64.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public KeyHolder getKeyMaterial() {
        return keyMaterial;
    }
    
    /**
     * Accepts only SessionKeys, though the field and the getter use the wider KeyHolder type.
     */
    public void setKeyMaterial(SessionKeys keys) {
        this.keyMaterial = keys;
    }
}
