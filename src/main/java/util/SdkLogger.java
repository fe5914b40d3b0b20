/*
 * Writes an event and its message to the Android info log.
 */
package util;

import android.util.Log;

public class SdkLogger {
    public static void log(String event, String message) {
        Log.i("liveness-sdk", event + ": " + message);
    }
}
