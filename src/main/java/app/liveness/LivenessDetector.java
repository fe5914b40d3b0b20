/*
 * Runs one face liveness session at a time through a process-wide singleton. startLiveness (or
 * startLivenessWithOptions, which first applies options) checks its inputs, the model and camera
 * support, and queues a device event. It then either decrypts a locally supplied config and hands
 * it to LicenseManager.startWithConfig, or posts a license and config request over HTTP. Two
 * static volatile flags guard against overlapping sessions: isStarting, taken under the class lock
 * during start, and isRequesting, taken by rejectIfRequesting. Start failures go through
 * notifyListenerError, and detection results through finishWith or finishWithError; for any code
 * but REQUEST_FREQUENTLY these clear the flags and per-session state. startDetectActivity picks
 * the detection activity from the stored platform and liveness type.
 */
package app.liveness;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.detect.guide.GrantActivity;

import util.ConfigReader;
import util.DeviceInfo;
import util.ErrorFormatter;
import util.JsonStore;
import util.LivenessErrorCode;
import util.ModelLoader;
import util.ModelValidator;
import util.PrefsStore;
import util.SdkLogger;
import util.SdkSettings;
import util.SdkStateStore;
import util.SessionKey;

import callback.ErrorCallback;
import callback.FinishCallback;
import callback.InfoCallback;
import callback.LivenessListener;
import callback.ResultCallback;

import license.LicenseManager;

import device.DeviceSupport;

import core.NativeLibrary;
import core.StringDecoder;

import tracking.LivenessConfig;
import tracking.Tracker;

import network.HttpClient;
import network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivenessDetector {
    /**
     * Set by rejectIfRequesting under the class lock. Cleared by each start that passes the
     * isStarting check, and by finishWithError for any code but REQUEST_FREQUENTLY. volatile lets
     * the unsynchronized reads see writes from other threads.
     */
    public static volatile boolean isRequesting;
    /**
     * Set only inside the synchronized block of startLiveness. Cleared by notifyListenerError and
     * finishWithError unless the code is REQUEST_FREQUENTLY. While it is true, new starts are
     * answered with REQUEST_FREQUENTLY.
     */
    public static volatile boolean isStarting;
    /**
     * Application context captured in startLiveness once context and token pass their checks;
     * later methods use it for prefs, events and launching activities.
     */
    public Context appContext;
    public String bizToken;
    public long timestamp;
    public String language;
    private LivenessListener livenessListener;
    public ResultCallback resultCallback;
    public FinishCallback finishCallback;
    /**
     * One of 0, 1 or 2, as enforced by setVerticalCheckType; passed to each detection activity as
     * the verticalCheckType extra.
     */
    public int verticalCheckType = 0;
    /**
     * Set from options and sent with the license request or the config start; finishWithError
     * resets it to "".
     */
    public String advancedOption = "";
    public String logoFileName = "";
    public String host1 = "";
    public String host2 = "";
    /**
     * When 1, startLiveness takes the local config path using host1, host2 and configData instead
     * of the host argument. It is reset to 0 as that path begins, so each use needs it set again.
     */
    public int configMode = 0;
    public String configData = "";
    public InfoCallback infoCallback = null;
    public ErrorCallback errorCallback = null;

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, on first use of
     * getInstance, and class initialization is thread-safe.
     */
    public static final class InstanceHolder {
        private static final LivenessDetector instance = new LivenessDetector();

        public static LivenessDetector getInstance() {
            return instance;
        }
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private LivenessDetector() {
    }

    public static LivenessDetector getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * A null or empty value is ignored, which leaves any earlier stored package in place.
     */
    public static void setManifestPackage(Context context, String manifestPackage) {
        if (!TextUtils.isEmpty(manifestPackage)) {
            PrefsStore.putString(context, "megvii_liveness_manifest_package", manifestPackage);
        }
    }

    // Maps the first 32 characters of the token onto the alphabet to build the config decryption key.
    private static String deriveKey(String token) {
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ";
        // Tokens shorter than 32 characters make substring throw; startLiveness catches that and
        // reports it as a configData error.
        StringBuilder stringBuilder = new StringBuilder(token.substring(0, 32));
        for (int i = 0; i < 32; i++) {
            // The alphabet holds 62 characters, so the modulo keeps the index in range. Example:
            // '0' (48) gives 48 ^ 1 = 49, and 49 % 62 = 49 selects 'N'. 'a' (97) gives 96, and 96
            // % 62 = 34 selects 'y'.
            stringBuilder.setCharAt(i, alphabet.charAt((stringBuilder.charAt(i) ^ 1) % 62));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the pending data decoded and clears it, so it is handed out once. A second call, or
     * a call with nothing pending, returns "".
     */
    public static String consumeCachedData() {
        String pending = SdkStateStore.pendingData;
        if (!TextUtils.isEmpty(pending)) {
            String decoded = StringDecoder.decode(pending);
            SdkStateStore.pendingData = "";
            return decoded;
        }
        return "";
    }

    // Appends the stored events to the current ones and saves them together.
    private void persistEvents() {
        try {
            // Current events sit in SdkStateStore as a JSON array string; nothing is written when
            // that string is empty or the array has no entries.
            String events = SdkStateStore.getEvents();
            if (!TextUtils.isEmpty(events)) {
                JSONArray jSONArray = new JSONArray(events);
                String stored = JsonStore.loadEvents(this.appContext);
                if (jSONArray.length() > 0) {
                    if (!TextUtils.isEmpty(stored)) {
                        JSONArray jSONArray2 = new JSONArray(stored);
                        for (int i = 0; i < jSONArray2.length(); i++) {
                            // Stored entries go after the current ones, and the merged array
                            // replaces what was stored; with nothing stored, the current events
                            // are saved as they are. Bad JSON or a non-object entry throws and is
                            // swallowed below, leaving storage unchanged.
                            jSONArray.put((JSONObject) jSONArray2.get(i));
                        }
                        events = jSONArray.toString();
                    }
                    JsonStore.saveEvents(this.appContext, events);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void setVerticalCheckType(int verticalCheckType) {
        // Any other value, such as 5, falls back to 0.
        if (verticalCheckType == 0 || verticalCheckType == 1 || verticalCheckType == 2) {
            this.verticalCheckType = verticalCheckType;
        } else {
            this.verticalCheckType = 0;
        }
    }

    public final void notifyListenerError(int code, String message) {
        // Only LIVENESS_FINISH skips saving the queued events.
        if (LivenessErrorCode.LIVENESS_FINISH.code != code) {
            persistEvents();
        }
        LivenessListener listener = this.livenessListener;
        if (listener != null) {
            listener.onFinish(this.bizToken, code, message);
        }
        // REQUEST_FREQUENTLY leaves isStarting and the listener as they are, so a rejected
        // duplicate start does not drop the running session's guard. Any other code clears both,
        // which lets the next start proceed and stops further reports to this listener.
        if (LivenessErrorCode.REQUEST_FREQUENTLY.code != code) {
            isStarting = false;
        }
        if (LivenessErrorCode.REQUEST_FREQUENTLY.code != code) {
            this.livenessListener = null;
        }
    }

    public final void finishWithError(int code, String failedType, String delta) {
        persistEvents();
        // Each callback fires at most once per assignment because it is nulled right after, and an
        // empty delta reaches both as null.
        if (this.resultCallback != null) {
            if ("".equals(delta)) {
                delta = null;
            }
            this.resultCallback.onResult(this.bizToken, code, failedType, delta);
            this.resultCallback = null;
        }
        if (this.finishCallback != null) {
            if ("".equals(delta)) {
                delta = null;
            }
            this.finishCallback.onResult(this.bizToken, code, failedType, delta, "");
            this.finishCallback = null;
        }
        // Any code other than REQUEST_FREQUENTLY frees both flags and clears language, options,
        // logo, token and the persisted token, so the next session starts clean.
        if (LivenessErrorCode.REQUEST_FREQUENTLY.code != code) {
            isRequesting = false;
            isStarting = false;
            this.language = "";
            this.advancedOption = "";
            this.logoFileName = "";
            // The log records only whether delta is present, never its content.
            SdkLogger.log("onDetectFinish", "failedType=" + failedType + ",delta is " + ((delta == null || "".equals(delta)) ? "null" : "not null"));
            this.bizToken = "";
            SdkStateStore.reset();
            PrefsStore.putString(this.appContext, "megvii_liveness_bizToken", "");
        }
    }

    public final void startLiveness(Context context, String bizToken, String language, String host, String modelPath, LivenessListener listener) {
        // A start while another session holds isStarting is turned away before it touches that
        // session. Otherwise state is reset and the new listener and token are set before any
        // other check. Every early return below therefore reports through the new listener, after
        // onStart has already been called.
        if (isStarting) {
            if (listener != null) {
                listener.onStart();
                listener.onFinish(bizToken, LivenessErrorCode.REQUEST_FREQUENTLY.code, LivenessErrorCode.REQUEST_FREQUENTLY.message);
            }
            return;
        }
        isRequesting = false;
        try {
            // Clears the shared session store and pending data left by any earlier session before
            // the new one is set up.
            SdkStateStore.reset();
            SdkStateStore.pendingData = "";
            this.livenessListener = listener;
            this.bizToken = bizToken;
            this.language = language;
            if (listener != null) {
                listener.onStart();
            }
            if (context == null) {
                // Parameter failures report ILLEGAL_PARAMETER with the offending parameter's name
                // formatted into the message.
                notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"context"}));
                return;
            }
            if (bizToken == null || "".equals(bizToken)) {
                notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"token"}));
                return;
            }
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity reference.
            this.appContext = context.getApplicationContext();
            // A caller-given model path is checked as a file. Otherwise the bundled raw resource
            // "faceidmodel" is loaded and checked as bytes, and "" is stored as the model path to
            // mark that case.
            if (!TextUtils.isEmpty(modelPath)) {
                if (!ModelValidator.checkModel(this.appContext, modelPath, null)) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"modelPath"}));
                    return;
                }
            } else {
                byte[] model = ModelLoader.load(this.appContext, ConfigReader.getInstance(context).getRawResource("faceidmodel"));
                if (!ModelValidator.checkModel(this.appContext, null, model)) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"faceidmodel"}));
                    return;
                }
                modelPath = "";
            }
            PrefsStore.putString(this.appContext, "modelPath", modelPath);
            PackageManager packageManager = this.appContext.getPackageManager();
            // Needs a back or front camera and API level 18 (JELLY_BEAN_MR2) or later; failing
            // either reports MOBILE_PHONE_NOT_SUPPORT.
            boolean cameraSupported = (packageManager.hasSystemFeature("android.hardware.camera")
                    || packageManager.hasSystemFeature("android.hardware.camera.front"))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            if (!cameraSupported) {
                reportError(LivenessErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            // A null language leaves the previously stored language in place.
            if (language != null) {
                PrefsStore.putString(this.appContext, "megvii_liveness_language", language);
            }
            // In config mode 1 the host argument is not checked. host1, host2 and configData must
            // be non-empty and are tested in that order, so only the first missing one is
            // reported.
            if (this.configMode == 1) {
                if (TextUtils.isEmpty(this.host1)) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"host1"}));
                    return;
                } else if (TextUtils.isEmpty(this.host2)) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"host2"}));
                    return;
                } else if (TextUtils.isEmpty(this.configData)) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"configData"}));
                    return;
                }
            } else if (TextUtils.isEmpty(host)) {
                notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"host"}));
                return;
            }
            // The check at the top is unsynchronized, so two callers can both get this far. Taking
            // the class lock lets only one of them set isStarting; the other gets
            // REQUEST_FREQUENTLY.
            synchronized (LivenessDetector.class) {
                if (isStarting) {
                    reportError(LivenessErrorCode.REQUEST_FREQUENTLY);
                    return;
                }
                isStarting = true;
            }
            // Stored as passed, even in config mode 1 where host was never checked.
            PrefsStore.putString(this.appContext, "megvii_liveness_host", host);
            DeviceInfo deviceInfo = new DeviceInfo(this.appContext);
            Tracker.setModule("liveness-sdk");
            String token = this.bizToken;
            Map hashMap = new HashMap();
            // Device id hash when the phone state is readable, otherwise a persisted random id.
            String zid;
            if (deviceInfo.context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", "packageName") == PackageManager.PERMISSION_GRANTED) {
                zid = DeviceInfo.hash(((TelephonyManager) deviceInfo.context.getSystemService("phone")).getDeviceId()
                        + Settings.Secure.getString(deviceInfo.context.getContentResolver(), "android_id"));
            } else {
                Context uuidContext = deviceInfo.context;
                String uuid = (String) PrefsStore.get(uuidContext, "megvii_liveness_uuid", "");
                if ("".equals(uuid)) {
                    // Base64.DEFAULT wraps lines and ends with a newline. The
                    // 36-character UUID becomes 48 characters plus "\n", which the next replace
                    // strips along with any spaces.
                    uuid = Base64.encodeToString(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT);
                    PrefsStore.putString(uuidContext, "megvii_liveness_uuid", uuid);
                }
                zid = uuid.replaceAll("\r|\n| ", "");
            }
            hashMap.put("zid", zid);
            hashMap.put("user_brand", Build.BRAND);
            hashMap.put("user_model", Build.MODEL);
            hashMap.put("user_os", "Android_" + Build.VERSION.RELEASE);
            String netStatus = "";
            Context netContext = deviceInfo.context;
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) netContext.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            // 1 = wifi, 2/3/4 = mobile generation, 0 = none or unknown
            int networkClass;
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkClass = 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // Values are TelephonyManager network types. GPRS, EDGE, CDMA, 1xRTT and iDEN
                    // count as 2G; UMTS, the EVDO and HSPA variants and eHRPD count as 3G; LTE
                    // (13) counts as 4G. Any other type gives 0.
                    switch (((TelephonyManager) netContext.getSystemService("phone")).getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            networkClass = 2;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            networkClass = 3;
                            break;
                        case 13:
                            networkClass = 4;
                            break;
                        default:
                            networkClass = 0;
                            break;
                    }
                } else {
                    networkClass = 0;
                }
            } else {
                networkClass = 0;
            }
            // Class 0 leaves net_status as "".
            if (networkClass == 1) {
                netStatus = "WIFI";
            } else if (networkClass == 2) {
                netStatus = "2G";
            } else if (networkClass == 3) {
                netStatus = "3G";
            } else if (networkClass == 4) {
                netStatus = "4G";
            }
            hashMap.put("net_status", netStatus);
            hashMap.put("sdk_version", "MegLiveStill 3.5.5A");
            hashMap.put("sdk_name", "MegLiveStill 3.5.5A");
            hashMap.put("sdk_type", "MegLiveStill 3.5.5A");
            hashMap.put("log_id", 1);
            hashMap.put("sdk_language", SdkSettings.getLanguage(deviceInfo.context));
            // Reads the platform stored before this start, because the config path below sets it
            // only afterwards. Platform 1 maps to the first label and any other value to the
            // second.
            hashMap.put("platform", SdkSettings.getPlatform(deviceInfo.context) == 1 ? "faceid" : "midas");
            hashMap.put("host_app", deviceInfo.getHostApp());
            hashMap.put("host_app_version", deviceInfo.getHostAppVersion());
            hashMap.put("biz_token", token);
            // The start event joins the in-memory queue that persistEvents writes out when an
            // error or result is reported.
            SdkStateStore.addEvent(Tracker.buildEvent(hashMap));
            String videoKey = "";
            if (this.configMode == 1) {
                // Reset before decrypting, so the next start uses the host path unless configMode
                // is set again. A failure below does not restore it.
                this.configMode = 0;
                try {
                    // configData is Base64, decrypted with the key derived from this session's
                    // token. Any decode, decrypt or JSON failure is caught below as a configData
                    // error, including one from a token under 32 characters.
                    byte[] decode = Base64.decode(this.configData, Base64.DEFAULT);
                    byte[] decrypted = new Decryptor().decrypt(deriveKey(this.bizToken), decode);
                    String dataStr = new String(decrypted);
                    JSONObject jSONObject = new JSONObject(dataStr);
                    // A missing option_code stores 0, so a value from an earlier config does not
                    // carry over.
                    if (jSONObject.has("option_code")) {
                        SdkSettings.setOptionCode(this.appContext, jSONObject.optInt("option_code", 0));
                    } else {
                        SdkSettings.setOptionCode(this.appContext, 0);
                    }
                    if (!jSONObject.has("liveness_config")) {
                        notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"missing_liveness_config"}));
                        return;
                    }
                    JSONObject livenessConfig = jSONObject.getJSONObject("liveness_config");
                    // The video key is taken out of the config before it is saved, so the stored
                    // config no longer holds it; it is passed only to startWithConfig.
                    videoKey = livenessConfig.optString("encrypt_liveness_video_key", "");
                    livenessConfig.remove("encrypt_liveness_video_key");
                    PrefsStore.putString(this.appContext, "megvii_liveness_config", livenessConfig.toString());
                    // An agreement URL selects platform 2, which startDetectActivity routes
                    // through GrantActivity, and sls_config then becomes mandatory. Without the
                    // URL, platform 1 is set.
                    if (jSONObject.has("sdk_agreement_url")) {
                        String agreementUrl = jSONObject.optString("sdk_agreement_url", "");
                        PrefsStore.putString(this.appContext, "megvii_liveness_agreeUrl", agreementUrl);
                        SdkSettings.setPlatform(this.appContext, 2);
                        if (!jSONObject.has("sls_config")) {
                            notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"missing_sls_config"}));
                            return;
                        }
                        JSONObject slsConfig = jSONObject.getJSONObject("sls_config");
                        PrefsStore.putString(this.appContext, "megvii_sls_config", slsConfig.toString());
                    } else {
                        SdkSettings.setPlatform(this.appContext, 1);
                    }
                    // The token is persisted only once the whole config has been accepted;
                    // finishWithError clears it again.
                    PrefsStore.putString(this.appContext, "megvii_liveness_bizToken", this.bizToken);
                } catch (Throwable th) {
                    notifyListenerError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"configData"}));
                    th.printStackTrace();
                    return;
                }
                // The local-config path ends here, and the license request below is not made.
                LicenseManager.getInstance(this.appContext).startWithConfig(bizToken, this.host1, this.host2, this.advancedOption, videoKey);
                return;
            }
            LicenseManager licenseManager = LicenseManager.getInstance(this.appContext);
            String advancedOption = this.advancedOption;
            Tracker.setModule("liveness-sdk");
            SdkStateStore.addEvent(Tracker.buildActionEvent("start_get_license_and_config", bizToken, -1));
            // Each start puts a fresh session key, encoder and decryptor on the shared
            // LicenseManager, so nothing from an earlier request is reused.
            licenseManager.sessionKey = SessionKey.create();
            licenseManager.requestEncoder = new RequestEncoder();
            licenseManager.decryptor = new Decryptor();
            // From here on, failures are reported through LicenseManager's static fail methods
            // instead of the listener calls above.
            if (!NetworkUtils.isConnected(licenseManager.context)) {
                LicenseManager.fail(LivenessErrorCode.NETWORK_ERROR);
                return;
            }
            NativeLibrary.load();
            if (!DeviceSupport.isSupported()) {
                LicenseManager.fail(LivenessErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            // The first argument is 0 when a stored license expiry is positive and 1 otherwise.
            // The encoded value combines a fresh random UUID, a fixed SDK string and the app id.
            String requestData = licenseManager.buildRequestData(ModelValidator.getLicenseExpiry(licenseManager.context) > 0L ? 0 : 1,
                    RequestEncoder.encode(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A", JsonStore.getAppId(licenseManager.context)), bizToken, advancedOption);
            if (requestData != null) {
                HttpClient httpClient = HttpClient.getInstance();
                Context requestContext = licenseManager.context;
                // The response is handled by LicenseCallback, built with this LicenseManager and
                // the token.
                LicenseManager.LicenseCallback callback = new LicenseManager.LicenseCallback(licenseManager, bizToken);
                HashMap params = new HashMap<>();
                params.put("biz_token", bizToken);
                params.put("data", requestData);
                HashMap headers = new HashMap<>();
                headers.put("User-Agent", new DeviceInfo(requestContext).getUserAgent());
                // host is joined to the path with no separator added, so a trailing slash in host
                // yields a double slash.
                httpClient.post(requestContext, host + "/faceid/v3/sdk/internal/get_license_and_config", params, headers, callback);
                return;
            }
            LicenseManager.failWith(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"request_data_is_null"}));
        } catch (Throwable th) {
            // Any unexpected throwable in start becomes LIVENESS_UNKNOWN_ERROR with the formatted
            // throwable as message; this path also clears isStarting.
            notifyListenerError(LivenessErrorCode.LIVENESS_UNKNOWN_ERROR.code, ErrorFormatter.format(th));
        }
    }

    public final void startLivenessWithOptions(Context context, String bizToken, String language, String host, String modelPath, HashMap<String, Object> options, LivenessListener listener) {
        // A start while another session holds isStarting leaves its options and flags alone.
        if (isStarting) {
            startLiveness(context, bizToken, language, host, modelPath, listener);
            return;
        }
        isRequesting = false;
        try {
            // Only keys that are present change state; absent ones keep earlier values. A null
            // value under advanced_option or logo_file_name becomes the string "null" through
            // String.valueOf.
            if (options != null) {
                if (options.containsKey("advanced_option")) {
                    this.advancedOption = String.valueOf(options.get("advanced_option"));
                    PrefsStore.putString(context, "advanced_option", this.advancedOption);
                }
                if (options.containsKey("logo_file_name")) {
                    this.logoFileName = String.valueOf(options.get("logo_file_name"));
                }
                if (options.containsKey("alert_style")) {
                    // These values must be Integer or Boolean. Another type throws
                    // ClassCastException, which is caught below, so startLiveness never runs and
                    // the listener gets LIVENESS_UNKNOWN_ERROR without onStart.
                    PrefsStore.putInt(context, "dialog_style", ((Integer) options.get("alert_style")).intValue());
                }
                if (options.containsKey("auto_adjust_volume")) {
                    PrefsStore.putBoolean(context, "auto_adjust_volume", ((Boolean) options.get("auto_adjust_volume")).booleanValue());
                }
                if (options.containsKey("suggest_min_volume")) {
                    PrefsStore.putInt(context, "suggest_volume", ((Integer) options.get("suggest_min_volume")).intValue());
                }
            }
            startLiveness(context, bizToken, language, host, modelPath, listener);
        } catch (Throwable th) {
            // The listener has to be set here, since startLiveness, which normally sets it, was
            // not reached.
            this.livenessListener = listener;
            notifyListenerError(LivenessErrorCode.LIVENESS_UNKNOWN_ERROR.code, ErrorFormatter.format(th));
        }
    }

    public final void reportError(LivenessErrorCode livenessErrorCode) {
        // Passes on the code's own number and message.
        notifyListenerError(livenessErrorCode.code, livenessErrorCode.message);
    }

    public final void finishWith(LivenessErrorCode livenessErrorCode, String delta, String extra) {
        // Only a LIVENESS_FINISH with a non-empty extra gives finishCallback that extra value. The
        // callback is then nulled, so finishWithError fires only resultCallback.
        if (this.finishCallback != null && !TextUtils.isEmpty(extra) && livenessErrorCode == LivenessErrorCode.LIVENESS_FINISH) {
            this.finishCallback.onResult(this.bizToken, livenessErrorCode.code, livenessErrorCode.message, "".equals(delta) ? null : delta, extra);
            this.finishCallback = null;
        }
        // Then delivers to any remaining callbacks and applies the usual end-of-session reset.
        finishWithError(livenessErrorCode.code, livenessErrorCode.message, delta);
    }

    public final void notifyInfo(String info) {
        // Read once into a local, so the null check and the call see the same callback; with no
        // callback set, the info is dropped.
        InfoCallback callback = this.infoCallback;
        if (callback != null) {
            callback.onInfo(info);
        }
    }

    public final void notifyError(String error) {
        ErrorCallback callback = this.errorCallback;
        // With no error callback set, the message is dropped.
        if (callback != null) {
            callback.onError(error);
        }
    }

    public final void startDetectActivity() {
        // Platform and liveness type come from prefs written while the session was being started.
        int platform = SdkSettings.getPlatform(this.appContext);
        LivenessConfig config = SdkSettings.getLivenessConfig(this.appContext);
        // The stored status is reset, and every intent also carries protocol_status false, so each
        // launch starts with that status false.
        SdkSettings.setProtocolStatus(this.appContext, false);
        // Platform 2 always opens GrantActivity with whatever liveness type is stored. Other
        // platforms choose by type: 1 opens FmpLivenessActivity, 2 ActionLivenessActivity and 3
        // FmpColorfulActivity.
        if (platform == 2) {
            Intent intent = new Intent(this.appContext, GrantActivity.class);
            intent.putExtra("liveness_type", config.livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", this.verticalCheckType);
            intent.putExtra("logoFileName", this.logoFileName);
            intent.putExtra("language", this.language);
            // The video key comes from the shared LicenseManager; in the config path that key is
            // the one passed to startWithConfig.
            intent.putExtra("videoKey", LicenseManager.getInstance(this.appContext).videoKey);
            // startActivity needs FLAG_ACTIVITY_NEW_TASK when called from an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else if (config.livenessType == 1) {
            Intent intent2 = new Intent(this.appContext, FmpLivenessActivity.class);
            intent2.putExtra("liveness_type", config.livenessType);
            intent2.putExtra("protocol_status", false);
            intent2.putExtra("verticalCheckType", this.verticalCheckType);
            intent2.putExtra("logoFileName", this.logoFileName);
            intent2.putExtra("language", this.language);
            intent2.putExtra("videoKey", LicenseManager.getInstance(this.appContext).videoKey);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent2);
        } else if (config.livenessType == 2) {
            Intent intent3 = new Intent(this.appContext, ActionLivenessActivity.class);
            intent3.putExtra("liveness_type", config.livenessType);
            intent3.putExtra("protocol_status", false);
            intent3.putExtra("verticalCheckType", this.verticalCheckType);
            intent3.putExtra("logoFileName", this.logoFileName);
            intent3.putExtra("language", this.language);
            intent3.putExtra("videoKey", LicenseManager.getInstance(this.appContext).videoKey);
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent3);
        } else if (config.livenessType == 3) {
            Intent intent4 = new Intent(this.appContext, FmpColorfulActivity.class);
            intent4.putExtra("liveness_type", config.livenessType);
            intent4.putExtra("protocol_status", false);
            intent4.putExtra("verticalCheckType", this.verticalCheckType);
            intent4.putExtra("logoFileName", this.logoFileName);
            intent4.putExtra("language", this.language);
            intent4.putExtra("videoKey", LicenseManager.getInstance(this.appContext).videoKey);
            intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent4);
        } else {
            // Any other type ends the session with ILLEGAL_PARAMETER naming livenesstype and a
            // null delta.
            finishWithError(LivenessErrorCode.ILLEGAL_PARAMETER.code, String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, new Object[]{"livenesstype"}), null);
        }
    }

    // Returns true and reports REQUEST_FREQUENTLY when a detection is already running.
    public final boolean rejectIfRequesting() {
        synchronized (LivenessDetector.class) {
            // Uses the same class lock as the isStarting block in startLiveness. finishWithError
            // leaves isRequesting set for REQUEST_FREQUENTLY, so the detection already running
            // keeps its guard.
            if (isRequesting) {
                finishWith(LivenessErrorCode.REQUEST_FREQUENTLY, null, null);
                return true;
            }
            // The caller now holds the guard, and finishWithError with any other code releases it.
            isRequesting = true;
            return false;
        }
    }

    public static String getSdkName() {
        // Same fixed string that startLiveness sends as sdk_version, sdk_name and sdk_type in its
        // start event.
        return "MegLiveStill 3.5.5A";
    }

    public static String getVersionInfo() {
        return "8f894d3eb1e45589309c2433b651b19543f4536a,113,20210820211328";
    }
}
