/*
 * Runs two session starts against the local licence host and prints each callback: a valid token
 * that the host refuses, then an empty token.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.liveness.LivenessDetector;
import callback.LivenessListener;
import host.LicenseHost;

// A host app's start of a liveness session, with Robolectric as the Android host: run it with
// mvn test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * This flag is set by onFinish and cleared at the top of each start, so each call waits for
     * its own session to end.
     */
    private boolean finished;

    private void start(Context context, String bizToken, String host) throws InterruptedException {
        finished = false;
        LivenessDetector.getInstance().startLiveness(context, bizToken, "en", host, null, new LivenessListener() {
            @Override
            public void onStart() {
                System.out.println("onStart");
            }

            @Override
            public void onFinish(String token, int code, String message) {
                System.out.println("onFinish token=\"" + token + "\" code=" + code + " message=" + message);
                finished = true;
            }
        });
        // Work queued on the main looper runs under Robolectric only when the test idles it, so
        // the loop idles the looper and sleeps until onFinish has run.
        while (!finished) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The camera feature is switched on so that the device check passes and the first start
        // reaches the host.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        LicenseHost host = new LicenseHost();
        start(context, "example-biz-token", host.url());
        start(context, "", host.url());
        host.stop();
    }
}
