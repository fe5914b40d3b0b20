/*
 * Tests starts made from configData that is encrypted with the token-derived key. A good config is
 * stored and the licence is asked of host2 when host1 refuses the connection. Each bad config
 * names its parameter in an ILLEGAL_PARAMETER message.
 */
package app.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

import host.LicenseHost;
import license.LicenseManager;
import util.LivenessErrorCode;
import util.PrefsStore;
import util.SdkSettings;

public class ConfigStartTest extends LivenessTestBase {
    /**
     * The test expects only liveness_type to be stored from this config, and the video key to
     * reach LicenseManager.videoKey.
     */
    static final String LIVENESS_CONFIG = "{\"liveness_type\":1,\"encrypt_liveness_video_key\":\"video-key\"}";

    @Test
    public void goodConfigIsStoredAndTheLicenceAskedOfHost2WhenHost1IsDown() throws Exception {
        LicenseHost host = new LicenseHost();
        // deadHost is a port that was just freed, so the connection to host1 fails and
        // LicenseManager falls back to host.url().
        setConfig(deadHost(), host.url(), encrypt(new JSONObject("{\"option_code\":3,\"liveness_config\":" + LIVENESS_CONFIG + "}")));
        Listener listener = start(TOKEN, null).await();
        host.stop();
        // LICENSE_REFUSED shows that host2 was reached and answered with a status other than 200.
        assertEquals(LivenessErrorCode.LICENSE_REFUSED.code, listener.code);
        assertNotNull(host.lastBody);
        assertEquals(3, PrefsStore.get(context, "option_code", 0));
        assertEquals("{\"liveness_type\":1}", PrefsStore.get(context, "megvii_liveness_config", ""));
        assertEquals(1, SdkSettings.getPlatform(context));
        assertEquals(TOKEN, PrefsStore.get(context, "megvii_liveness_bizToken", ""));
        assertEquals("video-key", LicenseManager.getInstance(context).videoKey);
        // configMode is expected back at 0 once the start has used the config.
        assertEquals(0, detector.configMode);
    }

    @Test
    public void configErrorsNameTheirParameter() throws Exception {
        String illegal = LivenessErrorCode.ILLEGAL_PARAMETER.message;
        String host = deadHost();
        setConfig("", host, "data");
        assertEquals(String.format(illegal, "host1"), start(TOKEN, null).message);
        setConfig(host, "", "data");
        assertEquals(String.format(illegal, "host2"), start(TOKEN, null).message);
        setConfig(host, host, "");
        assertEquals(String.format(illegal, "configData"), start(TOKEN, null).message);
        String sessionKey = LicenseManager.getInstance(context).sessionKey;
        // Well-formed Base64 that yields no config is also reported as configData, not as a
        // separate decryption error.
        setConfig(host, host, "bm90IGNpcGhlcnRleHQ=");
        assertEquals(String.format(illegal, "configData"), start(TOKEN, null).message);
        // No licence request follows, so no session key is made for one.
        assertSame(sessionKey, LicenseManager.getInstance(context).sessionKey);
        assertEquals(0, detector.configMode);
        setConfig(host, host, encrypt(new JSONObject("{\"option_code\":3}")));
        // A decrypted config without liveness_config, and one with an agreement URL but no
        // sls_config, each name the part that is missing.
        assertEquals(String.format(illegal, "missing_liveness_config"), start(TOKEN, null).message);
        setConfig(host, host, encrypt(new JSONObject("{\"sdk_agreement_url\":\"https://agreement\",\"liveness_config\":" + LIVENESS_CONFIG + "}")));
        assertEquals(String.format(illegal, "missing_sls_config"), start(TOKEN, null).message);
    }
}
