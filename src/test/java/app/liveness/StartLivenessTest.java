/*
 * Checks that starting a liveness session sends a licence request to a local host and passes that
 * host's refusal to the listener, and that bad input or an unsuitable device ends the session
 * through the listener with an error code and message. The host keeps the last request body and
 * User-Agent, which the first test reads once the session has finished. The second test changes
 * one piece of device state at a time (manifest package, camera feature, ABIs, active network) and
 * sets each back to a passing value before the next check, so a later start fails only for its own
 * reason.
 */
package app.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import host.LicenseHost;
import util.LivenessErrorCode;

public class StartLivenessTest extends LivenessTestBase {
    @Test
    public void requestReachesTheHostAndItsRefusalTheListener() throws Exception {
        LicenseHost host = new LicenseHost();
        Listener listener = start(TOKEN, host.url());
        // A second start while this one runs is turned away and leaves it whole.
        assertEquals(LivenessErrorCode.REQUEST_FREQUENTLY.code, start("other-token", host.url()).code);
        // Waiting comes before stopping the host and reading its fields, because the host records
        // the request on its own server thread when the request arrives.
        listener.await();
        host.stop();
        assertTrue(listener.started);
        assertEquals(LivenessErrorCode.LICENSE_REFUSED.code, listener.code);
        // The expected message is the "error" field of the 403 body that the host sends back.
        assertEquals("licence refused: this app has no licence", listener.message);
        assertTrue(host.lastBody.contains("biz_token=" + TOKEN));
        assertEquals(TOKEN, requestData(host).getString("biz_token"));
        assertEquals(1, requestData(host).getInt("need_license"));
        assertTrue(host.lastUserAgent.startsWith("liveness-sdk"));
    }

    @Test
    public void earlyErrorsEndTheSessionThroughTheListener() throws Exception {
        String illegal = LivenessErrorCode.ILLEGAL_PARAMETER.message;
        Listener listener = new Listener();
        // Even a null context still produces onStart, followed by a finish that names the bad
        // parameter.
        detector.startLiveness(null, TOKEN, "en", "http://host", null, listener);
        assertTrue(listener.started);
        assertEquals(String.format(illegal, "context"), listener.message);
        assertEquals(String.format(illegal, "token"), start("", "http://host").message);
        detector.startLiveness(context, TOKEN, "en", "http://host", "/no/such/model", listener = new Listener());
        assertEquals(String.format(illegal, "modelPath"), listener.message);
        // A manifest package that differs from the context's package is reported under the name
        // faceidmodel.
        LivenessDetector.setManifestPackage(context, "other.app");
        assertEquals(String.format(illegal, "faceidmodel"), start(TOKEN, "http://host").message);
        LivenessDetector.setManifestPackage(context, context.getPackageName());
        assertEquals(String.format(illegal, "host"), start(TOKEN, "").message);

        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", false);
        assertEquals(LivenessErrorCode.MOBILE_PHONE_NOT_SUPPORT.code, start(TOKEN, "http://host").code);
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);

        // An x86_64-only device is refused, while arm64-v8a passes this check, so the next start
        // goes as far as the network and fails only later, hence the await.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        assertEquals(LivenessErrorCode.MOBILE_PHONE_NOT_SUPPORT.code, start(TOKEN, "http://host").code);
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        assertEquals(LivenessErrorCode.NETWORK_ERROR.code, start(TOKEN, deadHost()).await().code);

        // With no active network, the network error comes back from start itself, without waiting.
        shadowOf((ConnectivityManager) context.getSystemService("connectivity")).setActiveNetworkInfo(null);
        assertEquals(LivenessErrorCode.NETWORK_ERROR.code, start(TOKEN, "http://host").code);
    }
}
