package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the stand-in route overlays (Baidu map demo code): one marker per step entrance
 * (extra info "index" = step index), plus the start marker ("index" -2) and the terminal marker
 * ("index" -3).
 */
abstract class RouteOverlay extends OverlayManager {
    private RouteLine<? extends RouteStep> mRouteLine = null;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    void setRouteLine(RouteLine<? extends RouteStep> routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // This makes markers only: step markers get no icon, no polyline of the route is drawn,
        // and a null start or terminal icon is passed on as null. The demo overlays also draw the
        // route line and fall back to their own start and end images.
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null) {
            return options;
        }
        List<? extends RouteStep> steps = mRouteLine.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            options.add(new MarkerOptions().position(steps.get(i).getEntrance().getLocation()).extraInfo(index(i)));
        }
        if (mRouteLine.getStarting() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker()).extraInfo(index(-2)));
        }
        if (mRouteLine.getTerminal() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).extraInfo(index(-3)));
        }
        return options;
    }

    private static Bundle index(int i) {
        Bundle b = new Bundle();
        b.putInt("index", i);
        return b;
    }

    /** 起点图标，null为默认图标 */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** 终点图标，null为默认图标 */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** 点击路线节点 */
    public boolean onRouteNodeClick(int i) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mOverlayList.contains(marker) && marker.getExtraInfo() != null) {
            return onRouteNodeClick(marker.getExtraInfo().getInt("index"));
        }
        return false;
    }
}
