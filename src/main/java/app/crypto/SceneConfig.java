/*
 * Mutable settings for one scene: name, key type, client and server ids, AES cipher mode, timeout
 * in minutes, persistence and a Base64 flag. Fields start at Java defaults (null, 0, false). The
 * setDefault methods fill the name, key type, cipher mode and timeout in place, and plain setters
 * overwrite them.
 */
package app.crypto;

// Scene configuration
public final class SceneConfig {

    public static final KeyType DEFAULT_EC_KEY_TYPE = KeyType.EC;
    /**
     * setDefaultCipherMode assigns CTR at 256 bits rather than this GCM constant, so a defaulted
     * scene uses CTR.
     */
    public static final AesCipherMode DEFAULT_AES_GCM_CIPHER = AesCipherMode.AES_GCM_NoPadding_256;
    public static final boolean DEFAULT_ENCODE_BASE64 = true;
    /**
     * Timeout in minutes applied by setDefaultTimeout: 720 minutes is 12 hours.
     */
    public static final int DEFAULT_TIME_OUT = 720;
    
    private String sceneName;
    private KeyType keyType;
    private String clientId;
    private String serverId;
    private AesCipherMode cipherMode;
    private int timeoutMinutes;
    /**
     * Starts false; the only method that writes it, clearPersistent, sets it to false again.
     */
    private boolean persistent;
    /**
     * Starts false even though DEFAULT_ENCODE_BASE64 is true; only setEncodeBase64 changes it.
     */
    private boolean encodeBase64;
    
    public String getSceneName() {
        return sceneName;
    }
    
    public void setDefaultSceneName() {
        this.sceneName = "melrelio_common_scene";
    }
    
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public boolean isPersistent() {
        return persistent;
    }
    
    public void clearPersistent() {
        this.persistent = false;
    }
    
    public KeyType getKeyType() {
        return keyType;
    }
    
    public void setDefaultKeyType() {
        this.keyType = KeyType.EC;
    }
    
    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    public String getClientId() {
        return clientId;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    public String getServerId() {
        return serverId;
    }
    
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
    
    public AesCipherMode getCipherMode() {
        return cipherMode;
    }
    
    public void setCipherMode(AesCipherMode cipherMode) {
        this.cipherMode = cipherMode;
    }

    public boolean getEncodeBase64() {
        return encodeBase64;
    }

    public void setEncodeBase64(boolean encodeBase64) {
        this.encodeBase64 = encodeBase64;
    }

    /**
     * Picks CTR without padding at 256 bits, not the GCM mode named by DEFAULT_AES_GCM_CIPHER.
     */
    public void setDefaultCipherMode() {
        this.cipherMode = AesCipherMode.AES_CTR_NOPADDING_256;
    }
    
    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }
    
    public void setTimeoutMinutes(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
    }

    /**
     * Overwrites any earlier setTimeoutMinutes value with 720.
     */
    public void setDefaultTimeout() {
        this.timeoutMinutes = DEFAULT_TIME_OUT;
    }
}
