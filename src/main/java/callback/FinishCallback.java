/*
 * Callback for a session's end, with token, code, message, delta and extra.
 */
package callback;

public interface FinishCallback {
    void onResult(String bizToken, int code, String message, String delta, String extra);
}
