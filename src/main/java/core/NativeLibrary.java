package core;

public class NativeLibrary {
    private static Boolean loaded;

    // Loads the face engine once; a device without it is remembered, not thrown on.
    public static synchronized boolean load() {
        if (loaded == null) {
            try {
                System.loadLibrary("liveness_engine");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
