package com.umeng.update;

/**
 * Stand-in for Umeng update's UmengUpdateListener (outside code, not served by any registry).
 * Status 0 = update, 1 = none, 2 = not on Wi-Fi, 3 = time out.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
