package com.baidu.mapapi.utils.poi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BaiduMapPoiSearch (outside code, not served by any registry). No
 * place search is ever handed on here, so there is nothing to release.
 */
public class BaiduMapPoiSearch {
    public static void finish(Context context) {
    }
}
