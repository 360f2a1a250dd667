/*
 * Thin wrappers over android.util.Log that log every message under the single tag "LogUtils", with
 * the caller's tag placed before the message and an arrow between them. Helpers that log an HTTP
 * status code with a string or JSON body send it at error level.
 */
package com.mellaren.miaoyi.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * Compile-time switch: when it is false, every wrapper does nothing.
     */
    private static final boolean LOGGER = true;

    /**
     * Example: v("Net", "ok") logs "Net-->ok" at verbose level under the tag LogUtils.
     */
    public static void v(String tag, String msg) {
        if (LOGGER)
            Log.v(TAG, tag + "-->" + msg);
    }

    public static void d(String tag, String msg) {
        if (LOGGER)
            Log.d(TAG, tag + "-->" + msg);
    }

    public static void i(String tag, String msg) {
        if (LOGGER)
            Log.i(TAG, tag + "-->" + msg);
    }

    public static void w(String tag, String msg) {
        if (LOGGER)
            Log.w(TAG, tag + "-->" + msg);
    }

    public static void e(String tag, String msg) {
        if (LOGGER)
            Log.e(TAG, tag + "-->" + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOGGER)
            Log.e(TAG, tag + "-->" + msg, tr);
    }

    /**
     * All three JSON helpers log at error level whatever the status code. A null JSON body is
     * logged as the status code followed by ", " and nothing else.
     */
    public static void logJSONString(int statusCode, String responseString) {
        LogUtils.e("JSONString", statusCode + ", " + responseString);
    }

    public static void logJSONObject(int statusCode, JSONObject response) {
        if (response == null) {
            LogUtils.e("JSONObject", statusCode + ", " + "");
        } else {
            LogUtils.e("JSONObject", statusCode + ", " + response.toString());
        }
    }

    public static void logJSONArray(int statusCode, JSONArray response) {
        if (response == null) {
            LogUtils.e("JSONArray", statusCode + ", " + "");
        } else {
            LogUtils.e("JSONArray", statusCode + ", " + response.toString());
        }
    }

}
