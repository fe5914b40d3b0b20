/*
 * Callback for a session's result, with token, code, message and delta.
 */
package callback;

public interface ResultCallback {
    void onResult(String bizToken, int code, String message, String delta);
}
