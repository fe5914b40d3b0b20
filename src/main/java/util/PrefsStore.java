/*
 * Reads and writes the SDK's values in the private SharedPreferences file named liveness_sdk.
 * Writes go through apply, and get picks the getter by the type of its default.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's settings, kept in the app's SharedPreferences.
public class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("liveness_sdk", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and disk later, so a get right after already sees the
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // Answers in the type of defaultValue: Integer, Boolean or String.
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, null included, is read as a String; a key stored under another type
        // throws ClassCastException.
        return prefs.getString(key, (String) defaultValue);
    }
}
