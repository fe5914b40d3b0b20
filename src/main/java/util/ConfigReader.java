package util;

import android.content.Context;

public class ConfigReader {
    private final Context context;

    private ConfigReader(Context context) {
        this.context = context;
    }

    public static ConfigReader getInstance(Context context) {
        return new ConfigReader(context);
    }

    // Looks the raw resource up in the package set by setManifestPackage, else in the app's own.
    public int getRawResource(String name) {
        String pkg = (String) PrefsStore.get(context, "megvii_liveness_manifest_package", context.getPackageName());
        return context.getResources().getIdentifier(name, "raw", pkg);
    }
}
