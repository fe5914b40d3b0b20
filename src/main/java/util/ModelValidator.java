package util;

import android.content.Context;

import java.io.File;

public class ModelValidator {
    // Without the face engine a model is only checked to be there and not empty: the file at
    // modelPath when one is given, else the bytes.
    public static boolean checkModel(Context context, String modelPath, byte[] model) {
        if (modelPath != null) {
            return new File(modelPath).length() > 0;
        }
        return model != null && model.length > 0;
    }

    // The expiry that a granted licence stored, 0 when none.
    public static long getLicenseExpiry(Context context) {
        return Long.parseLong((String) PrefsStore.get(context, "license_expiry", "0"));
    }
}
