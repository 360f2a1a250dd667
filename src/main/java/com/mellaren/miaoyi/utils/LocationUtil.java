/*
 * Keeps one Baidu LocationClient in a static field. getLocation replaces any running client with a
 * new one bound to the given listener, and onStop tears it down. MyLocationListener stores each
 * usable fix through SharedPrefUtil. getStartLatLng reads the last stored fix back, treating 0,0
 * as no fix.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.mellaren.miaoyi.model.BaiduLocEntity;

/**
 * 百度定位：启动定位，把每次成功的定位结果存入SharedPrefUtil，供请求参数、统计和地图路线使用
 */
public class LocationUtil {
    private static LocationClient mLocationClient = null;

    /**
     * 开始定位，结果交给listener
     */
    public static void getLocation(Context context, MyLocationListener listener) {
        // A second call replaces the running client, so one listener receives each fix.
        onStop();
        // The application context keeps the static client from holding the calling Activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

    /**
     * 最后一次定位的位置；从未定位成功时为null
     */
    public static LatLng getStartLatLng() {
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        // A BaiduLocEntity that was never stored holds 0.0 for both coordinates.
        if (baiduLoc.getLatitude() == 0 && baiduLoc.getLongitude() == 0) {
            return null;
        }
        return new LatLng(baiduLoc.getLatitude(), baiduLoc.getLongitude());
    }

    /**
     * 停止定位
     */
    public static void onStop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            // Clearing the field makes repeated onStop calls, including the one inside
            // getLocation, do nothing.
            mLocationClient = null;
        }
    }

    /**
     * 定位监听：定位成功时保存位置和地址，失败时保留上一次的位置
     */
    public static class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes are stored. Any other location type, or a null result, is
            // logged and dropped, so the stored location stays at the last good fix.
            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                LogUtils.e("location", "定位失败: " + (location == null ? "null" : location.getLocType()));
                return;
            }
            // A new entity replaces the stored one whole, so latitude, longitude and address
            // always come from the same fix.
            BaiduLocEntity baiduLocEntity = new BaiduLocEntity();
            baiduLocEntity.setLatitude(location.getLatitude());
            baiduLocEntity.setLongitude(location.getLongitude());
            baiduLocEntity.setAddress(location.getAddrStr());
            SharedPrefUtil.saveBaiduLoc(baiduLocEntity);
        }
    }
}
