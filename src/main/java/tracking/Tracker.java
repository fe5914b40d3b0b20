/*
 * Keeps one module name in static state and stamps it on every event built after setModule.
 */
package tracking;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Builds the session's events: the module name and the given fields.
public class Tracker {
    private static String module = "";

    public static void setModule(String name) {
        module = name;
    }

    public static JSONObject buildEvent(Map<String, Object> fields) {
        // Copies the map so the caller's map is untouched; a "module" field given by the caller is
        // overwritten.
        Map<String, Object> event = new HashMap<>(fields);
        event.put("module", module);
        return new JSONObject(event);
    }

    public static JSONObject buildActionEvent(String action, String bizToken, int code) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("biz_token", bizToken);
        fields.put("code", code);
        return buildEvent(fields);
    }
}
