package im.fir.sdk;

import android.app.Application;

/**
 * Stand-in for the fir.im crash-report SDK's FIR (outside code, not served by any registry): nothing
 * is reported; init only remembers that it was called.
 */
public class FIR {
    private static boolean sInitialized = false;

    public static void init(Application application) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
