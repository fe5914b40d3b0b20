package util;

import android.content.Context;

// Events kept between sessions, as a JSON array in the app's private prefs.
public class JsonStore {
    public static String loadEvents(Context context) {
        return (String) PrefsStore.get(context, "events", "");
    }

    public static void saveEvents(Context context, String events) {
        PrefsStore.putString(context, "events", events);
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
