/*
 * Immutable request carrying a temporary public key, a version and a negotiation version, plus an
 * optional salt and info string. toJson turns it into a flat JSON object, writing the three base
 * keys every time and the optional keys only when present.
 */
package app.crypto;

import org.json.JSONException;
import org.json.JSONObject;

// Salted key request
public final class SaltedKeyRequest implements JsonSerializable {
    
    private final String tmpPublicKey;
    private final String version;
    private final String negotiationVersion;
    private final String salt;
    private final String info;
    
    public SaltedKeyRequest(String tmpPublicKey, String version, 
                              String negotiationVersion, String salt, String info) {
        this.tmpPublicKey = tmpPublicKey;
        this.version = version;
        this.negotiationVersion = negotiationVersion;
        this.salt = salt;
        this.info = info;
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("tmpPublicKey", tmpPublicKey);
        result.put("version", version);
        result.put("negotiationVersion", negotiationVersion);
        
        // Salt and info are added only when non-null, so a request built with both null yields
        // just tmpPublicKey, version and negotiationVersion.
        if (salt != null) {
            result.put("salt", salt);
        }
        
        if (info != null) {
            result.put("info", info);
        }
        
        return result;
    }
}
