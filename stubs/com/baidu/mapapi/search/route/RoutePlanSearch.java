package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch (outside code, not served by any registry). No
 * route service is asked: each search answers its listener on the main looper with one straight
 * line from start to end. Its distance is the great-circle (haversine) distance in metres; its
 * duration is that distance at a set speed per mode (car 30 km/h, transit 20 km/h, foot 4.5 km/h).
 * A start or end without a location gives RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {
    /**
     * These are fixed speeds in metres per second (30 / 3.6 ≈ 8.33), so a 10 km drive always
     * reports 1200 s whatever the roads. The SDK takes its durations from its route service.
     */
    private static final double SPEED_DRIVING = 30 / 3.6, SPEED_TRANSIT = 20 / 3.6, SPEED_WALKING = 4.5 / 3.6;
    private static final double EARTH_RADIUS = 6371000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener = null;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        RouteNode[] nodes = nodes(option.mFrom, option.mTo, result);
        if (nodes != null) {
            int distance = distance(nodes);
            result.getRouteLines().add(new DrivingRouteLine(new DrivingRouteLine.DrivingStep(nodes[0], nodes[1],
                    "驾车行驶" + formatDistance(distance) + "到达终点", distance, (int) Math.round(distance / SPEED_DRIVING))));
        }
        return post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetDrivingRouteResult(result);
            }
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        // The city set on the transit option is never read here, while the Baidu SDK needs it to
        // plan a transit route.
        RouteNode[] nodes = nodes(option.mFrom, option.mTo, result);
        if (nodes != null) {
            int distance = distance(nodes);
            result.getRouteLines().add(new TransitRouteLine(new TransitRouteLine.TransitStep(nodes[0], nodes[1],
                    "乘坐公共交通" + formatDistance(distance) + "到达终点", distance, (int) Math.round(distance / SPEED_TRANSIT))));
        }
        return post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetTransitRouteResult(result);
            }
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        RouteNode[] nodes = nodes(option.mFrom, option.mTo, result);
        if (nodes != null) {
            int distance = distance(nodes);
            result.getRouteLines().add(new WalkingRouteLine(new WalkingRouteLine.WalkingStep(nodes[0], nodes[1],
                    "步行" + formatDistance(distance) + "到达终点", distance, (int) Math.round(distance / SPEED_WALKING))));
        }
        return post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetWalkingRouteResult(result);
            }
        });
    }

    /** 释放检索实例：之后的结果不再回调 */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean post(final Runnable answer) {
        if (mListener == null) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    answer.run();
                }
            }
        });
        return true;
    }

    private static RouteNode[] nodes(PlanNode from, PlanNode to, SearchResult result) {
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return null;
        }
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return new RouteNode[]{new RouteNode(from.getLocation(), "起点"), new RouteNode(to.getLocation(), "终点")};
    }

    private static int distance(RouteNode[] nodes) {
        LatLng a = nodes[0].getLocation(), b = nodes[1].getLocation();
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static String formatDistance(int metres) {
        return metres < 1000 ? metres + "米" : String.format(Locale.CHINA, "%.1f公里", metres / 1000.0);
    }
}
