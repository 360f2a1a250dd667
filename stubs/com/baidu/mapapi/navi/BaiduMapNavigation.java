package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (outside code, not served by any registry).
 * It hands navigation on to the map app with an ACTION_VIEW Intent for
 * baidumap://map/direction?origin=lat,lng&amp;destination=lat,lng&amp;mode=driving|walking
 * and throws BaiduMapAppNotSupportNaviException when no app takes it.
 */
public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        open(context, "baidumap://map/direction?origin=" + point(para.startPoint)
                + "&destination=" + point(para.endPoint) + "&mode=driving");
    }

    public static void openBaiduMapWalkNavi(NaviParaOption para, Context context) {
        open(context, "baidumap://map/direction?origin=" + point(para.startPoint)
                + "&destination=" + point(para.endPoint) + "&mode=walking");
    }

    /** 释放与百度地图app的连接 */
    public static void finish(Context context) {
    }

    /** Also used by BaiduMapRoutePlan. */
    public static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("没有可以导航的百度地图");
        }
    }

    private static String point(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("start or end point is null");
        }
        return latLng.latitude + "," + latLng.longitude;
    }
}
