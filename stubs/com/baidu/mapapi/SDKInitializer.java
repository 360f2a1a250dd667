package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (outside code, not served by any registry).
 * There is no map engine to start: it only remembers the application context.
 */
public class SDKInitializer {
    private static Context sContext = null;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
