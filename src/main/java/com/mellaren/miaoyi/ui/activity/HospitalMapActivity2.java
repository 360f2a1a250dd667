/*
 * Shows the route from the user's current location to one hospital and lets the user switch
 * between driving, transit and walking. The hospital arrives as a serializable extra and fixes the
 * end point. Each mode button updates the icon state and calls searchRoute, which either starts an
 * asynchronous RoutePlanSearch query or redraws a result already cached for that mode. The search
 * callbacks cache successful results and draw them through showRouteSearchResult, which builds one
 * of three custom overlays, fits the map to the route and opens the hospital bubble. Marker clicks
 * open bubbles for the start, end and step markers, and the hospital bubble carries a link into
 * the Baidu Map app.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LocationUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;

/**
 * The activity is its own click, map-click and route-result listener, so all UI and search events
 * arrive here and share the fields below.
 */
public class HospitalMapActivity2 extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

    /**
     * 当前的路线图标
     */
    private ImageView iv_car, iv_bus, iv_foot;
    /**
     * Mode codes stored in lastState and passed to searchRoute, showRouteSearchResult,
     * showEndPosWindow and openMap.
     */
    private final int CHECKED_CAR = 0, CHECKED_BUS = 1, CHECKED_FOOT = 2;
    /**
     * Highlighted mode; it starts as driving to match the search started in onCreate, and each
     * result callback compares against it to decide whether an arriving result is drawn now.
     */
    private int lastState = CHECKED_CAR;
    private ImageView iv_back = null;
    private TextView tv_otherMap = null;
    /**
     * 地图
     */
    private MapView mMapView = null;
    /**
     * Set in initUI, so initUI must run before any search or drawing touches the map.
     */
    private BaiduMap mBaidumap = null;

    /**
     * 路径规划
     */
    private RoutePlanSearch mSearch = null;

    /**
     * 选取中的结束点
     */
    private LatLng endLatLng = null;
    /**
     * 节点索引,供浏览节点时使用
     */
    private int nodeIndex = -1;

    //存储生成的结果
    private RouteLine route = null;
    /**
     * Overlay currently drawn; the marker listener in showRouteSearchResult forwards step-marker
     * clicks to it.
     */
    private OverlayManager routeOverlay = null;
    /**
     * Per-mode caches: once a mode's search succeeds, its result is kept for the activity's life
     * and reused by searchRoute, so switching back to that mode runs no new query. Only NO_ERROR
     * results are stored, so null means the mode has not succeeded yet.
     */
    private DrivingRouteResult drivingRouteResult = null;
    private TransitRouteResult transitRouteResult = null;
    private WalkingRouteResult walkingRouteResult = null;
    /**
     * 为true时起终点marker使用icon_st/icon_en图标
     */
    private boolean useDefaultIcon = true;

    /**
     * Rebuilt on every step click in nodeClick, so it holds only the latest step bubble view.
     */
    private TextView popupText = null; //泡泡view

    /**
     * Read from the "hospital" extra; its name labels the bubble and the external map links, and
     * its coordinates form endLatLng.
     */
    private HospitalEntity hospitalEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_map2);
        // initUI must set up mBaidumap, mSearch and endLatLng before the first driving search uses
        // them.
        initUI();
        searchRoute(CHECKED_CAR);
    }

    /**
     * Wires the mode buttons, back button and other-map link to onClick, hides the map's scale and
     * zoom controls, registers the map-click and route-result listeners, and reads the end point
     * from the intent before any search runs.
     */
    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_car.setOnClickListener(this);
        iv_bus = (ImageView) findViewById(R.id.iv_bus);
        iv_bus.setOnClickListener(this);
        iv_foot = (ImageView) findViewById(R.id.iv_foot);
        iv_foot.setOnClickListener(this);
        tv_otherMap = (TextView) findViewById(R.id.tv_otherMap);
        tv_otherMap.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaidumap = mMapView.getMap();
        mBaidumap.setOnMapClickListener(this);

        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        hospitalEntity = (HospitalEntity) getIntent().getSerializableExtra("hospital");
        endLatLng = new LatLng(hospitalEntity.getLatitude(), hospitalEntity.getLongitude());
    }

    @Override
    public void onClick(View v) {
        // Mode buttons go through changeRouteImgState, which does nothing when the tapped mode is
        // already chosen.
        switch (v.getId()) {
            case R.id.iv_car:
                changeRouteImgState(R.id.iv_car);
                break;
            case R.id.iv_bus:
                changeRouteImgState(R.id.iv_bus);
                break;
            case R.id.iv_foot:
                changeRouteImgState(R.id.iv_foot);
                break;
            case R.id.tv_otherMap:
                //用其他地图应用按医院名称搜索
                try {
                    // A geo URI at 0,0 with a q parameter asks an installed map app to search for
                    // the encoded hospital name; if no app handles the intent, startActivity
                    // throws and the catch shows a toast instead.
                    Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(hospitalEntity.getName()));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showNormalToast(this, "没有检测到其他地图");
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * 搜索路线
     */
    private void searchRoute(int routeWay) {
        // Clears the previous route and every overlay and bubble first, so an old route does not
        // stay on the map while a new query is pending.
        route = null;
        mBaidumap.clear();
        // 起点和终点
        PlanNode stNode = PlanNode.withLocation(LocationUtil.getStartLatLng());
        PlanNode enNode = PlanNode.withLocation(endLatLng);

        // A cached result is drawn at once; otherwise the query runs asynchronously and is drawn
        // later by the matching onGet...RouteResult callback.
        switch (routeWay) {
            case CHECKED_CAR:
                if (drivingRouteResult == null) {
                    mSearch.drivingSearch((new DrivingRoutePlanOption())
                            .from(stNode).to(enNode));
                } else {
                    showRouteSearchResult(CHECKED_CAR);
                }
                break;
            case CHECKED_BUS:
                if (transitRouteResult == null) {
                    // Transit planning also takes a city name, passed here as a constant, while
                    // driving and walking need only the two nodes.
                    mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city("北京").to(enNode));
                } else {
                    showRouteSearchResult(CHECKED_BUS);
                }
                break;
            case CHECKED_FOOT:
                if (walkingRouteResult == null) {
                    mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
                } else {
                    showRouteSearchResult(CHECKED_FOOT);
                }
                break;
        }

    }

    /**
     * 修改路线搜索，修改图标状态
     *
     * @param id
     */
    private void changeRouteImgState(int id) {
        // Maps the tapped view to a mode; -1 remains only for an id not listed, and onClick passes
        // only the three listed ids.
        int currentState = -1;
        switch (id) {
            case R.id.iv_car:
                currentState = CHECKED_CAR;
                break;
            case R.id.iv_bus:
                currentState = CHECKED_BUS;
                break;
            case R.id.iv_foot:
                currentState = CHECKED_FOOT;
                break;
        }

        // Equal states mean the chosen mode was tapped again, so neither icons nor route change.
        // Otherwise the chosen icon gets its white image, the other two get their selector
        // drawables, and the new mode is searched or redrawn. Example: tapping bus while on car
        // sets lastState from 0 to 1, shows the white bus, and calls searchRoute(1).
        if (currentState != lastState) {
            lastState = currentState;
            iv_car.setImageResource(lastState == CHECKED_CAR ? R.drawable.icon_route_car_white : R.drawable.map_car_selector);
            iv_bus.setImageResource(lastState == CHECKED_BUS ? R.drawable.icon_route_bus_white : R.drawable.map_bus_selector);
            iv_foot.setImageResource(lastState == CHECKED_FOOT ? R.drawable.icon_route_foot_white : R.drawable.map_foot_selector);
            //查询路径
            searchRoute(lastState);
        }
    }

    /**
     * 保存信息
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, so restore reads it back the same way.
        outState.putSerializable("hospital", hospitalEntity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds endLatLng from the restored hospital so later searches and the navigation link
        // use its coordinates.
        hospitalEntity = (HospitalEntity) savedInstanceState.getSerializable("hospital");
        endLatLng = new LatLng(hospitalEntity.getLatitude(), hospitalEntity.getLongitude());
    }


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Any non-NO_ERROR result raises the not-found toast; an ambiguous-address error then
        // returns early. Because only NO_ERROR results are cached, a failed mode is searched again
        // the next time it is chosen.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(HospitalMapActivity2.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义

            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            walkingRouteResult = result;
            // Drawn only while its mode is still the one chosen; otherwise it is kept for later.
            if (lastState == CHECKED_FOOT) {
                showRouteSearchResult(CHECKED_FOOT);
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // Same handling as walking: toast on failure, early return on an ambiguous address, and
        // caching only on NO_ERROR.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(HospitalMapActivity2.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义

            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            transitRouteResult = result;
            // Drawn only while its mode is still the one chosen; otherwise it is kept for later.
            if (lastState == CHECKED_BUS) {
                showRouteSearchResult(CHECKED_BUS);
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Same handling as walking; since driving is searched in onCreate, this is normally the
        // first callback to draw a route.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(HospitalMapActivity2.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义

            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            drivingRouteResult = result;
            // Drawn only while its mode is still the one chosen; otherwise it is kept for later.
            if (lastState == CHECKED_CAR) {
                showRouteSearchResult(CHECKED_CAR);
            }
        }
    }

    /**
     * Draws the cached result for the given mode; callers reach it only after that mode's result
     * field is set. The first route line feeds both route and the overlay, so step bubbles and the
     * start and end bubbles refer to the line that is drawn.
     */
    private void showRouteSearchResult(final int checkedNow) {
        // Reset each time a route is drawn.
        nodeIndex = -1;

        OverlayManager overlay = null;
        switch (checkedNow) {
            case CHECKED_CAR:
                route = drivingRouteResult.getRouteLines().get(0);
                overlay = new MyDrivingRouteOverlay(mBaidumap);
                ((MyDrivingRouteOverlay) overlay).setData(drivingRouteResult.getRouteLines().get(0));
                break;
            case CHECKED_BUS:
                route = transitRouteResult.getRouteLines().get(0);
                overlay = new MyTransitRouteOverlay(mBaidumap);
                ((MyTransitRouteOverlay) overlay).setData(transitRouteResult.getRouteLines().get(0));
                break;
            case CHECKED_FOOT:
                route = walkingRouteResult.getRouteLines().get(0);
                overlay = new MyWalkingRouteOverlay(mBaidumap);
                ((MyWalkingRouteOverlay) overlay).setData(walkingRouteResult.getRouteLines().get(0));
                break;
        }

        // Stored before the marker listener below is created so that listener can forward step
        // clicks to this overlay.
        routeOverlay = overlay;
        overlay.addToMap();
        // Fits the whole route on screen; the final showEndPosWindow call then recenters on the
        // terminal.
        overlay.zoomToSpan();
        mBaidumap.setOnMarkerClickListener(overlay);
        //点击起点或终点marker时显示对应的infowindow
        mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //起点
                if (marker.getExtraInfo() != null && marker.getExtraInfo().getInt("index") == -2) {
                    showEndPosWindow(checkedNow, false, false);
                }
                //终点
                if (marker.getExtraInfo() != null && marker.getExtraInfo().getInt("index") == -3) {
                    showEndPosWindow(checkedNow, true, false);
                }
                //途经点: the route overlay shows the step's bubble
                if (marker.getExtraInfo() != null && marker.getExtraInfo().getInt("index") >= 0) {
                    routeOverlay.onMarkerClick(marker);
                }
                return true;
            }
        });

        // First display: the hospital bubble opens and the map moves to the route terminal.
        showEndPosWindow(checkedNow, true, true);

    }

    /**
     * 终点的气泡，加点击事件
     *
     * @param isEnd        是否是终点的气泡，否则起点的未定制
     * @param isFirstShown 第一次显示，带移动
     */
    private void showEndPosWindow(final int checkedNow, final boolean isEnd, boolean isFirstShown) {
        if (isEnd) {
            // The hospital bubble is inflated anew on each call; its name is capped at half the
            // screen width, e.g. 540 px on a 1080 px screen.
            final View view = LayoutInflater.from(this).inflate(R.layout.view_map_hospital, null);
            TextView tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
            tv_hospital.setMaxWidth(ValueUtil.getScreenWidth(this) * 50 / 100);
            tv_hospital.setText(hospitalEntity.getName());
            TextView tv_guide = (TextView) view.findViewById(R.id.tv_guide);
            //驾车始终显示导航，其他方式需要已安装百度地图
            if (checkedNow == CHECKED_CAR
                    || CommonUtil.isInstallByread("com.baidu.BaiduMap")) {
                tv_guide.setVisibility(View.VISIBLE);
            } else {
                tv_guide.setVisibility(View.GONE);
            }
            // The link passes the current mode to openMap, so the external app opens the matching
            // kind of route.
            tv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap(checkedNow);
                }
            });
            //第一次显示时把地图移到终点
            if (isFirstShown) {
                // Only the first display moves the map; later taps on the end marker leave the
                // view where the user put it.
                mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(route.getTerminal().getLocation()));
            }
            // Anchored at the route terminal rather than at endLatLng, with a y offset of -30 dp
            // converted to pixels, the same offset as the start bubble.
            mBaidumap.showInfoWindow(new InfoWindow(view, route.getTerminal().getLocation(), ValueUtil.dip2px(this, -30)));

        } else {
            // The start bubble is a plain text view at the route's starting point, capped at 70%
            // of screen width, e.g. 756 px on a 1080 px screen.
            TextView tv_start = new TextView(this);
            tv_start.setMaxWidth(ValueUtil.getScreenWidth(this) * 70 / 100);
            tv_start.setGravity(Gravity.CENTER);
            tv_start.setBackgroundResource(R.drawable.map_infowindow);
            tv_start.setTextColor(Color.BLACK);
            tv_start.setText("我的位置");
            mBaidumap.showInfoWindow(new InfoWindow(tv_start, route.getStarting().getLocation(), ValueUtil.dip2px(this, -30)));
        }
    }

    /**
     * 根据不同的路径规划，浏览不同的地图应用
     */
    private void openMap(int checkedNow) {
        // The driving and walking branches use these options with both coordinates and names.
        NaviParaOption para = new NaviParaOption()
                .startPoint(LocationUtil.getStartLatLng())
                .endPoint(endLatLng)
                .startName("我的位置")
                .endName(hospitalEntity.getName());
        if (checkedNow == CHECKED_CAR) {
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        } else if (checkedNow == CHECKED_BUS) {
            // The transit branch builds its own options with names and the recommended-bus
            // strategy only, and sets no coordinates.
            RouteParaOption ropBus = new RouteParaOption()
                    .startName("我的位置")
                    .endName(hospitalEntity.getName()).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
            try {
                // If the Baidu Map app cannot handle a request, each branch only prints the
                // exception, so the user sees no message.
                BaiduMapRoutePlan.openBaiduMapTransitRoute(ropBus, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        } else if (checkedNow == CHECKED_FOOT) {
            try {
                BaiduMapNavigation.openBaiduMapWalkNavi(para, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定制路线覆盖物
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // All three overlays choose their start and end icons from useDefaultIcon, which this
            // class never reassigns, so icon_st and icon_en are returned.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }

        @Override
        public boolean onRouteNodeClick(int i) {
            // Shows the step's bubble before the base overlay's own handling runs; the transit and
            // walking overlays follow the same pattern.
            nodeClick(i);
            return super.onRouteNodeClick(i);
        }
    }

    /**
     * Same icons and step-click hook as the driving overlay, applied to transit route lines.
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }

        @Override
        public boolean onRouteNodeClick(int i) {
            nodeClick(i);
            return super.onRouteNodeClick(i);
        }
    }

    /**
     * Same icons and step-click hook as the driving overlay, applied to walking route lines.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }

        @Override
        public boolean onRouteNodeClick(int i) {
            nodeClick(i);
            return super.onRouteNodeClick(i);
        }
    }

    /**
     * 显示路线节点的气泡
     *
     * @param index
     */
    public void nodeClick(int index) {
        LatLng nodeLocation = null;
        String nodeTitle = null;
        // index is the step position reported by the overlay; route was set by
        // showRouteSearchResult to the line that overlay draws, so the index refers to the same
        // steps. The step type depends on the mode, so each of the three types is checked.
        Object step = route.getAllStep().get(index);
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
        }

        // A step lacking a location or instruction text gets no bubble and leaves any open bubble
        // in place.
        if (nodeLocation == null || nodeTitle == null) {
            return;
        }

        // 创建InfoWindow展示的view
        popupText = new TextView(this);
        // The 70% width cap keeps long instructions wrapping inside the bubble instead of spanning
        // the screen.
        popupText.setMaxWidth(ValueUtil.getScreenWidth(this) * 70 / 100);
        popupText.setGravity(Gravity.CENTER);
        popupText.setBackgroundResource(R.drawable.map_infowindow);
        popupText.setTextColor(Color.BLACK);
        popupText.setText(nodeTitle);

        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow popupWindow = new InfoWindow(popupText, nodeLocation, 0);
        // 显示InfoWindow
        mBaidumap.showInfoWindow(popupWindow);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes whichever bubble is open.
        mBaidumap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI taps unhandled here.
        return false;
    }

    @Override
    protected void onPause() {
        // The map view follows the activity's pause and resume so its rendering stops and restarts
        // with the screen.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object and the map view, then the Baidu Map app helpers for
        // navigation, route planning and POI search.
        mSearch.destroy();
        mMapView.onDestroy();

        BaiduMapNavigation.finish(this);
        BaiduMapRoutePlan.finish(this);
        BaiduMapPoiSearch.finish(this);
    }

}
