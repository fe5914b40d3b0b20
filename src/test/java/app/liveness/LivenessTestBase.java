/*
 * Base for the detector tests under Robolectric. LivenessDetector is a singleton with static
 * flags, so each test begins by clearing them. The helpers drive it through startLiveness, or put
 * it in configData mode with hosts and an encrypted config. The listener records the outcome, and
 * replies posted to the main looper are awaited by idling that looper.
 */
package app.liveness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URLDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import callback.LivenessListener;
import host.LicenseHost;

@RunWith(RobolectricTestRunner.class)
public abstract class LivenessTestBase {
    /**
     * Used both as the biz token and, through deriveKey, as the source of the config key.
     */
    static final String TOKEN = "0123456789abcdef0123456789abcdef-token";
    final LivenessDetector detector = LivenessDetector.getInstance();
    Context context;

    static class Listener implements LivenessListener {
        boolean started;
        boolean finished;
        int code;
        String message;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onFinish(String bizToken, int code, String message) {
            this.code = code;
            this.message = message;
            finished = true;
        }

        // The licence host's reply reaches the listener on the main looper.
        Listener await() throws InterruptedException {
            // Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper each round so
            // posted callbacks run; the assert fails the test if the listener never finished.
            for (int i = 0; i < 2000 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(finished);
            return this;
        }
    }

    @Before
    public void resetSession() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        // Static flags outlive a test, so they are cleared here; a leftover isRequesting would get
        // the next start rejected as a second detection.
        LivenessDetector.isStarting = false;
        LivenessDetector.isRequesting = false;
        detector.configMode = 0;
        detector.resultCallback = null;
        detector.finishCallback = null;
    }

    /**
     * The listener is returned at once; a start that fails before any network call has already
     * finished it, which the message checks rely on.
     */
    Listener start(String bizToken, String host) {
        Listener listener = new Listener();
        detector.startLiveness(context, bizToken, "en", host, null, listener);
        return listener;
    }

    void setConfig(String host1, String host2, String configData) {
        // The config tests start from mode 1 with these fields and expect it back at 0 afterwards.
        detector.configMode = 1;
        detector.host1 = host1;
        detector.host2 = host2;
        detector.configData = configData;
    }

    // configData as an integrator makes it: AES/ECB/PKCS5Padding keyed by deriveKey(bizToken), in Base64.
    static String encrypt(JSONObject config) throws Exception {
        // deriveKey is private, so it is reached by reflection; the test breaks if it is renamed
        // or its parameter type changes.
        Method deriveKey = LivenessDetector.class.getDeclaredMethod("deriveKey", String.class);
        deriveKey.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((String) deriveKey.invoke(null, TOKEN)).getBytes(), "AES"));
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(cipher.doFinal(config.toString().getBytes()), Base64.NO_WRAP);
    }

    static String deadHost() throws Exception {
        // Port 0 asks for a free port; closing the socket leaves it unbound, so a connection to it
        // fails and the licence request falls over to host2.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    // The request's data field, decoded.
    static JSONObject requestData(LicenseHost host) throws Exception {
        // The captured value ends at the next &, which URL encoding never leaves inside a value.
        // It is then URL-decoded and Base64-decoded back to the request JSON.
        String data = URLDecoder.decode(host.lastBody.replaceAll(".*data=([^&]*).*", "$1"), "UTF-8");
        return new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
    }
}
