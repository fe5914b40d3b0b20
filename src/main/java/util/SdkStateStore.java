package util;

import org.json.JSONArray;
import org.json.JSONObject;

// The running session's state: its events, and data left for consumeCachedData.
public class SdkStateStore {
    public static volatile String pendingData = "";
    private static JSONArray events = new JSONArray();

    public static synchronized String getEvents() {
        return events.toString();
    }

    public static synchronized void addEvent(JSONObject event) {
        events.put(event);
    }

    public static synchronized void reset() {
        events = new JSONArray();
    }
}
