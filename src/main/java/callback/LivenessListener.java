/*
 * Listener told when a session starts, and when it finishes with its code.
 */
package callback;

public interface LivenessListener {
    void onStart();

    void onFinish(String bizToken, int code, String message);
}
