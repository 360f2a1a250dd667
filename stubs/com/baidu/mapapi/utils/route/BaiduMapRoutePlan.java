package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.net.Uri;

import com.baidu.mapapi.navi.BaiduMapNavigation;

/**
 * Stand-in for the Baidu map SDK's BaiduMapRoutePlan (outside code, not served by any registry). It
 * hands the transit route on to the map app with an ACTION_VIEW Intent for
 * baidumap://map/direction?origin=name&amp;destination=name&amp;mode=transit
 * and throws BaiduMapAppNotSupportNaviException when no app takes it.
 */
public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        BaiduMapNavigation.open(context, "baidumap://map/direction?origin=" + Uri.encode(para.startName)
                + "&destination=" + Uri.encode(para.endName) + "&mode=transit");
    }

    public static void finish(Context context) {
    }
}
