/*
 * Reads a raw resource, or any stream, fully into a byte array.
 */
package util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelLoader {
    // Null when the resource is missing or can't be read.
    public static byte[] load(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return read(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read returns -1. read does not close the stream; load's
        // try-with-resources closes the one it opens.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
