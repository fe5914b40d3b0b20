package app.liveness;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEncoder {
    public static JSONObject encode(String requestId, String sdkVersion, String appId) throws JSONException {
        return new JSONObject().put("request_id", requestId).put("sdk_version", sdkVersion).put("app_id", appId);
    }

    // The request with the session key that the host encrypts its reply with, as Base64 JSON.
    public String encode(String sessionKey, JSONObject request) throws JSONException {
        return Base64.encodeToString(request.put("session_key", sessionKey).toString().getBytes(), Base64.NO_WRAP);
    }
}
