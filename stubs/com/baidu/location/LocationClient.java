package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (outside code, not served by any registry).
 * There is no positioning here: start() reports one fix, on the main looper, taken from the system
 * properties "location.latitude" and "location.longitude" (degrees) and "location.address". If
 * either coordinate is unset or not a number, the fix fails (TypeCriteriaException, no location).
 */
public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted = false;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = readFix();
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private static BDLocation readFix() {
        try {
            String lat = System.getProperty("location.latitude");
            String lng = System.getProperty("location.longitude");
            if (lat != null && lng != null) {
                return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                        System.getProperty("location.address"));
            }
        } catch (NumberFormatException e) {
            // a setting that is not a number gives no fix
        }
        return new BDLocation();
    }
}
