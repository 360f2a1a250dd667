package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map demo's OverlayManager (outside code that apps copy in; not served by
 * any registry): adds a group of overlays to a BaiduMap and removes them together.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected final BaiduMap mBaiduMap;
    private List<OverlayOptions> mOptions = new ArrayList<>();
    protected final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** 覆盖物的选项 */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        mOptions = getOverlayOptions();
        for (OverlayOptions options : mOptions) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /** 把地图移到所有标注的中点 */
    public void zoomToSpan() {
        // This only centres the map on the mean of the marker positions and leaves the zoom as it
        // is. The demo's zoomToSpan instead fits the map to a LatLngBounds that holds every
        // marker.
        double lat = 0, lng = 0;
        int n = 0;
        for (OverlayOptions options : mOptions) {
            if (options instanceof MarkerOptions && ((MarkerOptions) options).getPosition() != null) {
                lat += ((MarkerOptions) options).getPosition().latitude;
                lng += ((MarkerOptions) options).getPosition().longitude;
                n++;
            }
        }
        if (n > 0) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / n, lng / n)));
        }
    }
}
