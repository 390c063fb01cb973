/*
 * Contract for request objects that build their own JSON object, which may fail with
 * JSONException.
 */
package app.crypto;

import org.json.JSONException;
import org.json.JSONObject;

// JSON serializable interface
public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
