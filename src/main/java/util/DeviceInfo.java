/*
 * Gathers host app and device facts for the User-Agent header of the licence request, and hashes
 * text.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.security.MessageDigest;

public class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    // Hex SHA-256 of the text.
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the result is 64 characters;
            // getBytes uses the platform charset.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getHostApp() {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public String getHostAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getUserAgent() {
        // For example "liveness-sdk (Android 13; ModelX) Demo/1.0", built from the OS release, the
        // device model, the app label and the version name.
        return "liveness-sdk (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + getHostApp() + "/" + getHostAppVersion();
    }
}
