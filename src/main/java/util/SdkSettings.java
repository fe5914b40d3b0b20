/*
 * Typed access to SDK settings held through PrefsStore. Each getter casts to the type of the
 * default it passes, and the liveness config is parsed from the JSON that a granted licence
 * stores.
 */
package util;

import android.content.Context;

import org.json.JSONObject;

import tracking.LivenessConfig;

public class SdkSettings {
    public static String getLanguage(Context context) {
        return (String) PrefsStore.get(context, "megvii_liveness_language", "");
    }

    public static int getPlatform(Context context) {
        // The Integer default makes get return an Integer; it is 0 when never set.
        return (Integer) PrefsStore.get(context, "platform", 0);
    }

    public static void setPlatform(Context context, int platform) {
        PrefsStore.putInt(context, "platform", platform);
    }

    public static void setOptionCode(Context context, int optionCode) {
        PrefsStore.putInt(context, "option_code", optionCode);
    }

    public static void setProtocolStatus(Context context, boolean accepted) {
        PrefsStore.putBoolean(context, "protocol_status", accepted);
    }

    // Type 0, which no screen takes, when no config is stored.
    public static LivenessConfig getLivenessConfig(Context context) {
        LivenessConfig config = new LivenessConfig();
        try {
            // optInt gives 0 when liveness_type is absent, and malformed JSON is caught below, so
            // "{}" or bad text both leave type 0.
            config.livenessType = new JSONObject((String) PrefsStore.get(context, "megvii_liveness_config", "{}")).optInt("liveness_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
