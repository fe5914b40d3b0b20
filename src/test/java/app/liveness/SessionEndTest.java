/*
 * Tests how a session ends. A result reaches each callback once and clears the session, and a
 * second detection is rejected while the running one is kept. Failed starts append their events to
 * those kept in prefs, and cached data can be read only once.
 */
package app.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Base64;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import util.JsonStore;
import util.LivenessErrorCode;
import util.PrefsStore;
import util.SdkStateStore;

public class SessionEndTest extends LivenessTestBase {
    private final List<String> results = new ArrayList<>();

    private void setCallbacks() {
        // Both callbacks write into one list, so the asserts also check the order in which they
        // run.
        detector.resultCallback = (bizToken, code, message, delta) -> results.add("result " + bizToken + " " + code + " " + message + " " + delta);
        detector.finishCallback = (bizToken, code, message, delta, extra) -> results.add("finish " + delta + " " + extra);
    }

    /**
     * Sets the state of a running session: context, token in both the field and prefs, and the
     * requesting flag.
     */
    private void openSession() {
        detector.appContext = context;
        detector.bizToken = TOKEN;
        PrefsStore.putString(context, "megvii_liveness_bizToken", TOKEN);
        LivenessDetector.isRequesting = true;
    }

    @Test
    public void resultReachesEachCallbackOnceAndClearsTheSession() {
        openSession();
        detector.advancedOption = "advanced";
        setCallbacks();
        LivenessErrorCode finish = LivenessErrorCode.LIVENESS_FINISH;
        detector.finishWith(finish, "delta", "extra");
        // The second call must add nothing, since the first one cleared the session.
        detector.finishWith(finish, "delta", "extra");
        // On a normal finish, the finish callback runs before the result callback.
        assertEquals(List.of("finish delta extra", "result " + TOKEN + " " + finish.code + " " + finish.message + " delta"), results);
        assertEquals("", detector.bizToken);
        assertEquals("", detector.advancedOption);
        assertFalse(LivenessDetector.isRequesting);
        // A null default reads as a String, so the cleared token is expected as "" and not null.
        assertEquals("", PrefsStore.get(context, "megvii_liveness_bizToken", null));

        results.clear();
        setCallbacks();
        detector.finishWithError(finish.code, "failed", "");
        // The cleared token shows as two spaces in the result line. On this error path the result
        // callback runs first, and delta arrives as null while extra is the empty string given.
        assertEquals(List.of("result  " + finish.code + " failed null", "finish null "), results);

        List<String> notes = new ArrayList<>();
        // With no info callback set, the note is dropped and nothing throws.
        detector.notifyInfo("lost");
        detector.infoCallback = notes::add;
        detector.errorCallback = notes::add;
        detector.notifyInfo("info");
        detector.notifyError("error");
        assertEquals(List.of("info", "error"), notes);
    }

    @Test
    public void secondDetectionIsRejectedAndTheRunningOneKept() {
        openSession();
        LivenessDetector.isRequesting = false;
        setCallbacks();
        // The first call claims the session and returns false; the second finds isRequesting set
        // and reports REQUEST_FREQUENTLY.
        assertFalse(detector.rejectIfRequesting());
        assertTrue(detector.rejectIfRequesting());
        assertEquals(List.of("result " + TOKEN + " " + LivenessErrorCode.REQUEST_FREQUENTLY.code + " REQUEST_FREQUENTLY null", "finish null "), results);
        assertTrue(LivenessDetector.isRequesting);
        assertEquals(TOKEN, detector.bizToken);
        assertEquals(TOKEN, PrefsStore.get(context, "megvii_liveness_bizToken", ""));
    }

    @Test
    public void failedStartsAddTheirEventsToTheKeptOnes() throws Exception {
        // With no active network, each start fails before any request is sent.
        shadowOf((ConnectivityManager) context.getSystemService("connectivity")).setActiveNetworkInfo(null);
        start(TOKEN, "http://host");
        // Each failed start adds two events; four after the second start show that the first two
        // were kept and appended to, and the last is start_get_license_and_config.
        assertEquals(2, new JSONArray(JsonStore.loadEvents(context)).length());
        start(TOKEN, "http://host");
        JSONArray events = new JSONArray(JsonStore.loadEvents(context));
        assertEquals(4, events.length());
        assertEquals("start_get_license_and_config", events.getJSONObject(3).getString("action"));
    }

    @Test
    public void cachedDataIsReadOnce() {
        // DEFAULT adds a line break at the end, which the decode ignores.
        SdkStateStore.pendingData = Base64.encodeToString("cached text".getBytes(), Base64.DEFAULT);
        assertEquals("cached text", LivenessDetector.consumeCachedData());
        // The first read clears the pending data, so the second returns "".
        assertEquals("", LivenessDetector.consumeCachedData());
    }
}
