package core;

import android.util.Base64;

public class StringDecoder {
    // Base64 of UTF-8 text.
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT));
    }
}
