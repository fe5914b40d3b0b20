/*
 * Gets a session's licence and liveness config from a host over HTTP and stores what is granted.
 * startWithConfig records the video key and calls request for host1. request gives the shared
 * manager a fresh session key, encoder and decryptor, checks the network and the CPU ABI, then
 * posts the Base64 request. LicenseCallback decrypts the reply with the manager's current
 * sessionKey, so that key must stay unchanged until the reply is read. Every failure goes to the
 * LivenessDetector singleton, either as a fixed code or as a code and message.
 */
package license;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import app.liveness.Decryptor;
import app.liveness.LivenessDetector;
import app.liveness.RequestEncoder;
import core.NativeLibrary;
import device.DeviceSupport;
import network.HttpClient;
import network.NetworkUtils;
import tracking.Tracker;
import util.DeviceInfo;
import util.ErrorFormatter;
import util.JsonStore;
import util.LivenessErrorCode;
import util.ModelValidator;
import util.PrefsStore;
import util.SdkStateStore;
import util.SessionKey;

// Asks the licence host for the licence of a session and hands its reply on.
public class LicenseManager {
    private static LicenseManager instance;
    public Context context;
    /**
     * Replaced by each request and read by LicenseCallback to decrypt the reply, so it always
     * belongs to the latest request.
     */
    public String sessionKey;
    public RequestEncoder requestEncoder;
    public Decryptor decryptor;
    public String videoKey = "";

    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager();
        }
        // Each call replaces the stored context with the application context, so the shared
        // manager never keeps a caller's activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void fail(LivenessErrorCode errorCode) {
        LivenessDetector.getInstance().reportError(errorCode);
    }

    public static void failWith(int code, String message) {
        LivenessDetector.getInstance().notifyListenerError(code, message);
    }

    // Null when the request can't be built.
    public String buildRequestData(int needLicense, JSONObject request, String bizToken, String advancedOption) {
        try {
            // The fields are added to the caller's own request object; encode then adds the
            // session key and Base64-encodes the JSON text.
            request.put("need_license", needLicense).put("biz_token", bizToken).put("advanced_option", advancedOption);
            return requestEncoder.encode(sessionKey, request);
        } catch (JSONException e) {
            // request turns this null into ILLEGAL_PARAMETER with request_data_is_null.
            return null;
        }
    }

    // Asks host1 for the licence, and host2 when host1 can't be reached.
    public void startWithConfig(String bizToken, String host1, String host2, String advancedOption, String videoKey) {
        this.videoKey = videoKey;
        // Only onFailure is overridden, so only an unreachable host1 (an IOException) moves on to
        // host2; a refusal or an unreadable grant from host1 is reported without trying host2. The
        // callback for host2 is the plain one, so there is a single fallback.
        request(bizToken, host1, advancedOption, new LicenseCallback(this, bizToken) {
            @Override
            public void onFailure(IOException e) {
                request(bizToken, host2, advancedOption, new LicenseCallback(LicenseManager.this, bizToken));
            }
        });
    }

    private void request(String bizToken, String host, String advancedOption, LicenseCallback callback) {
        // Made before the checks below, so a request that fails offline has still replaced any
        // earlier key.
        sessionKey = SessionKey.create();
        requestEncoder = new RequestEncoder();
        decryptor = new Decryptor();
        // Checked first, so an offline device reports NETWORK_ERROR rather than a device or
        // parameter error.
        if (!NetworkUtils.isConnected(context)) {
            fail(LivenessErrorCode.NETWORK_ERROR);
            return;
        }
        // A device without the engine is not stopped here; only the ABI check below ends the
        // request.
        NativeLibrary.load();
        if (!DeviceSupport.isSupported()) {
            fail(LivenessErrorCode.MOBILE_PHONE_NOT_SUPPORT);
            return;
        }
        String requestData;
        try {
            // need_license is 0 when a granted licence stored a positive expiry, else 1; with none
            // stored the default "0" gives 1, so the host is asked for a licence too.
            requestData = buildRequestData(ModelValidator.getLicenseExpiry(context) > 0L ? 0 : 1,
                    RequestEncoder.encode(UUID.randomUUID().toString(), LivenessDetector.getSdkName(), JsonStore.getAppId(context)), bizToken, advancedOption);
        } catch (JSONException e) {
            // The static encode can also throw, and both failures share the null path below.
            requestData = null;
        }
        if (requestData == null) {
            // The format fills the %s of ILLEGAL_PARAMETER, giving "ILLEGAL_PARAMETER:
            // request_data_is_null".
            failWith(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, "request_data_is_null"));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("biz_token", bizToken);
        params.put("data", requestData);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new DeviceInfo(context).getUserAgent());
        // This returns before the reply; HttpClient hands the reply to the callback later, on the
        // main thread.
        HttpClient.getInstance().post(context, host + "/faceid/v3/sdk/internal/get_license_and_config", params, headers, callback);
    }

    /**
     * A refusal is any status but 200, its message in the JSON field "error". A grant is the JSON
     * {"expire_time", "liveness_config"}, encrypted with the session key by the Decryptor's cipher,
     * in Base64.
     */
    public static class LicenseCallback implements HttpClient.Callback {
        private final LicenseManager manager;
        private final String bizToken;

        public LicenseCallback(LicenseManager manager, String bizToken) {
            this.manager = manager;
            this.bizToken = bizToken;
        }

        @Override
        public void onResponse(int status, String body) {
            // Every reply, refusal or grant, is logged with its HTTP status before it is read.
            SdkStateStore.addEvent(Tracker.buildActionEvent("get_license_and_config", bizToken, status));
            try {
                if (status != 200) {
                    // A non-JSON body throws into the catch and is reported as
                    // LIVENESS_UNKNOWN_ERROR instead; a JSON body without "error" reports the
                    // whole body.
                    failWith(LivenessErrorCode.LICENSE_REFUSED.code, new JSONObject(body).optString("error", body));
                    return;
                }
                // Bad Base64, a wrong key or bad padding throws here and ends in the catch.
                JSONObject licence = new JSONObject(new String(manager.decryptor.decrypt(manager.sessionKey, Base64.decode(body, Base64.DEFAULT))));
                // Stored as text because getLicenseExpiry reads it back with Long.parseLong; later
                // requests then send need_license 0.
                PrefsStore.putString(manager.context, "license_expiry", String.valueOf(licence.getLong("expire_time")));
                // SdkSettings.getLivenessConfig reads liveness_type from this key when the detect
                // screen is chosen.
                PrefsStore.putString(manager.context, "megvii_liveness_config", licence.getJSONObject("liveness_config").toString());
                // Reached only after both fields were read; a missing one throws before any screen
                // opens.
                LivenessDetector.getInstance().startDetectActivity();
            } catch (Exception e) {
                failWith(LivenessErrorCode.LIVENESS_UNKNOWN_ERROR.code, ErrorFormatter.format(e));
            }
        }

        @Override
        public void onFailure(IOException e) {
            // Only host2's failure, or any request made with this plain callback, ends here.
            fail(LivenessErrorCode.NETWORK_ERROR);
        }
    }
}
