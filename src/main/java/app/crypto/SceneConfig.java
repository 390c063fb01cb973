package app.crypto;

// Scene configuration
public final class SceneConfig {
    
    /**
     * Fields start as null, 0 or false until a setter or setDefault method runs.
     */
    private String sceneName;
    private KeyType keyType;
    private String clientId;
    private String serverId;
    private AesCipherMode cipherMode;
    private int timeoutMinutes;
    private boolean persistent;
    
    public String getSceneName() {
        return sceneName;
    }
    
    public void setDefaultSceneName() {
        this.sceneName = "melrelio_common_scene";
    }
    
    public boolean isPersistent() {
        return persistent;
    }
    
    /**
     * This class only ever clears persistent, so it stays false here.
     */
    public void clearPersistent() {
        this.persistent = false;
    }
    
    public KeyType getKeyType() {
        return keyType;
    }
    
    public void setDefaultKeyType() {
        this.keyType = KeyType.EC;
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
    
    public void setDefaultCipherMode() {
        this.cipherMode = AesCipherMode.AES_CTR_NOPADDING_256;
    }
    
    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }
    
    public void setDefaultTimeout() {
        // 720 minutes is 12 hours.
        this.timeoutMinutes = 720;
    }
}
