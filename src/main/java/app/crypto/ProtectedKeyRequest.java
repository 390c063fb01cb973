/*
 * Immutable holder of a protected key, its version and its negotiation version, which toJson
 * copies into a flat JSON object under the matching names.
 */
package app.crypto;

import org.json.JSONException;
import org.json.JSONObject;

// Protected key request
public final class ProtectedKeyRequest implements JsonSerializable {
    
    private final String protectedKey;
    private final String version;
    private final String negotiationVersion;
    
    public ProtectedKeyRequest(String protectedKey, String version, String negotiationVersion) {
        this.protectedKey = protectedKey;
        this.version = version;
        this.negotiationVersion = negotiationVersion;
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // All three keys are put unconditionally; with org.json, putting a null value removes the
        // key, so a null field is simply absent from the output.
        result.put("protectedKey", protectedKey);
        result.put("version", version);
        result.put("negotiationVersion", negotiationVersion);
        return result;
    }
}
