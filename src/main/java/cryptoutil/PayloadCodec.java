package cryptoutil;

import android.util.Base64;

import app.crypto.JsonSerializable;

import java.util.Map;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encrypted payload is a JSON object {"data": ciphertext, "iv": iv}, both Base64 (no wrap);
 * the scene header is a JSON object of the scenes' key requests.
 */
public final class PayloadCodec {
    private PayloadCodec() {
    }

    public static Pair<byte[], byte[]> decode(String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        return new Pair<>(Base64.decode(json.getString("data"), Base64.NO_WRAP),
                Base64.decode(json.getString("iv"), Base64.NO_WRAP));
    }

    public static String encode(byte[] data, byte[] iv) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        json.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        return json.toString();
    }

    public static String toJson(Map<?, ?> requests) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : requests.entrySet()) {
            json.put((String) entry.getKey(), ((JsonSerializable) entry.getValue()).toJson());
        }
        return json.toString();
    }
}
