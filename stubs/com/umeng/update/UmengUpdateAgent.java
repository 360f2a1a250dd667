package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng update's UmengUpdateAgent (outside code, not served by any registry). There is
 * no update server: every check answers its listener, on the main looper, with status 1 (no update).
 */
public class UmengUpdateAgent {
    private static final int STATUS_NO = 1;
    private static UmengUpdateListener sListener = null;

    /** 恢复默认设置：去掉监听器 */
    public static void setDefault() {
        sListener = null;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO, new UpdateResponse());
            }
        });
    }

    /** Never reached: the stand-in has no update to offer. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
