/*
 * Tests which screen startDetectActivity opens for a stored platform and liveness type, and the
 * extras it passes. Also tests that options given to startLivenessWithOptions reach prefs, the
 * licence request and the screen. Robolectric records each started activity, so every check reads
 * the next started intent.
 */
package app.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.detect.guide.GrantActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import host.LicenseHost;
import util.LivenessErrorCode;
import util.PrefsStore;
import util.SdkSettings;

public class DetectScreenTest extends LivenessTestBase {
    // The config that a granted licence stores.
    private Intent openScreen(int platform, int livenessType) {
        // Skips the licence exchange by writing the platform and config into prefs directly, then
        // opens the screen with this context.
        SdkSettings.setPlatform(context, platform);
        PrefsStore.putString(context, "megvii_liveness_config", "{\"liveness_type\":" + livenessType + "}");
        detector.appContext = context;
        detector.startDetectActivity();
        // This is null when no activity was started, which unknownTypeEndsTheSessionWithoutScreen
        // relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storedConfigOpensItsScreen() {
        detector.language = "en";
        detector.setVerticalCheckType(5);
        Class<?>[] screens = {FmpLivenessActivity.class, ActionLivenessActivity.class, FmpColorfulActivity.class};
        // On platform 1, types 1, 2 and 3 map in order to the three screens; for example, type 2
        // opens ActionLivenessActivity.
        for (int type = 1; type <= 3; type++) {
            Intent intent = openScreen(1, type);
            assertEquals(screens[type - 1].getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("liveness_type", 0));
            // The 5 set above is expected to arrive as 0 on these screens.
            assertEquals(0, intent.getIntExtra("verticalCheckType", -1));
        }
        detector.setVerticalCheckType(2);
        // Platform 2 opens GrantActivity even for type 9, which platform 1 rejects. The intent
        // carries check type 2, protocol status false and the language.
        Intent intent = openScreen(2, 9);
        assertEquals(GrantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("verticalCheckType", -1));
        assertFalse(intent.getBooleanExtra("protocol_status", true));
        assertEquals("en", intent.getStringExtra("language"));
        // Creating, starting and resuming GrantActivity with that intent must not throw.
        Robolectric.buildActivity(GrantActivity.class, intent).setup();
    }

    @Test
    public void unknownTypeEndsTheSessionWithoutScreen() {
        String[] failedType = new String[1];
        // Writes into an array because a lambda can only capture effectively final locals.
        detector.resultCallback = (bizToken, code, message, delta) -> failedType[0] = message;
        assertNull(openScreen(1, 9));
        // Type 9 on platform 1 ends the session with ILLEGAL_PARAMETER naming livenesstype.
        assertEquals(String.format(LivenessErrorCode.ILLEGAL_PARAMETER.message, "livenesstype"), failedType[0]);
    }

    @Test
    public void optionsReachPrefsRequestAndScreen() throws Exception {
        LicenseHost host = new LicenseHost();
        // One host serves both addresses. The config carries an agreement URL, an sls_config and
        // the liveness config with its video key.
        setConfig(host.url(), host.url(), encrypt(new JSONObject("{\"sdk_agreement_url\":\"https://agreement\",\"sls_config\":{\"project\":\"p\"},"
                + "\"liveness_config\":" + ConfigStartTest.LIVENESS_CONFIG + "}")));
        HashMap<String, Object> options = new HashMap<>();
        options.put("advanced_option", "advanced");
        options.put("logo_file_name", "logo.png");
        // alert_style is given as an Integer here; the String "2" at the end of the test makes the
        // start fail.
        options.put("alert_style", 2);
        options.put("auto_adjust_volume", true);
        options.put("suggest_min_volume", 5);
        Listener listener = new Listener();
        detector.startLivenessWithOptions(context, TOKEN, "en", null, null, options, listener);
        // A second start while this one runs leaves its options alone.
        options.put("logo_file_name", "other.png");
        detector.startLivenessWithOptions(context, TOKEN, "en", null, null, options, new Listener());
        listener.await();
        host.stop();
        // advanced_option reaches the Base64 data of the request as well as prefs.
        assertEquals("advanced", requestData(host).getString("advanced_option"));
        assertEquals("advanced", PrefsStore.get(context, "advanced_option", ""));
        // Option names differ from pref keys: alert_style is stored as dialog_style, and
        // suggest_min_volume as suggest_volume.
        assertEquals(2, PrefsStore.get(context, "dialog_style", 0));
        assertEquals(true, PrefsStore.get(context, "auto_adjust_volume", false));
        assertEquals(5, PrefsStore.get(context, "suggest_volume", 0));
        assertEquals("https://agreement", PrefsStore.get(context, "megvii_liveness_agreeUrl", ""));
        assertEquals("{\"project\":\"p\"}", PrefsStore.get(context, "megvii_sls_config", ""));
        // The screen is opened here so its intent can be read; logo.png shows that the second
        // start's options did not replace the first's.
        detector.startDetectActivity();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GrantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("logo.png", intent.getStringExtra("logoFileName"));
        assertEquals("video-key", intent.getStringExtra("videoKey"));

        // The String "2" ends the start with LIVENESS_UNKNOWN_ERROR. This is checked without
        // await, so the listener is expected to be told before startLivenessWithOptions returns.
        options.put("alert_style", "2");
        detector.startLivenessWithOptions(context, TOKEN, "en", "http://host", null, options, listener = new Listener());
        assertEquals(LivenessErrorCode.LIVENESS_UNKNOWN_ERROR.code, listener.code);
    }
}
