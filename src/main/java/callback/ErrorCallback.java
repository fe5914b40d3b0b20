/*
 * Callback that takes one error message as a string.
 */
package callback;

public interface ErrorCallback {
    void onError(String error);
}
