/*
 * Callback that takes one informational message as a string.
 */
package callback;

public interface InfoCallback {
    void onInfo(String info);
}
