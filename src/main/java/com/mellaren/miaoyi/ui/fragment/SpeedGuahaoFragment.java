/*
 * Builds the quick-registration tab: a banner slider, a grid of registration types, a grid of
 * common departments and a list of hot hospitals, each of which opens another screen when tapped.
 * onCreateView builds the views and listeners, then onResume fetches any section not yet loaded.
 * Banners and common departments are saved to SharedPrefUtil as JSON and are always redrawn from
 * that saved string rather than from the response. When the device is offline and a saved string
 * exists, those two sections are drawn from it without a request. The two done flags and the hot
 * hospital list decide what onResume fetches again, and the flags survive recreation through the
 * saved state bundle.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshScrollView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.CommonDeptAdapter;
import com.mellaren.miaoyi.adapter.GuahaoTypeGridAdapter;
import com.mellaren.miaoyi.adapter.HotHospitalAdapter;
import com.mellaren.miaoyi.model.AllDeptType2Entity;
import com.mellaren.miaoyi.model.BannerEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseDeptActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseDoctorActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseHospitalActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseHospitalDeptActivity;
import com.mellaren.miaoyi.ui.activity.OrderActivity;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedGuahaoFragment extends BaseFragment implements View.OnClickListener {

    private SliderLayout mDemoSlider;
    private ImageView bannerEmpty;
    private RelativeLayout bannerExist;
    /**
     * Parsed banners backing the slider; its size, not the load flag, decides whether onResume and
     * onPause start and stop auto cycling.
     */
    private List<BannerEntity> banners = new ArrayList<>();
    private GridView gv_type;
    private GridView gv_commonDept;
    private LinearLayout ll_commonDept;
    private LinearLayout ll_hotHospital;
    private ListView lv_hotHospital;
    private GuahaoTypeGridAdapter gridAdapter;
    private CommonDeptAdapter commonAdapter;
    private HotHospitalAdapter hotHospitalAdapter;
    /**
     * Set only after a successful network fetch, never on the offline cache path, so while offline
     * each onResume redraws the banners from the cache again.
     */
    private boolean isBannerLoadDone = false;
    /**
     * Same rule as the banner flag, applied to the common departments.
     */
    private boolean isCommonDeptLoadDone = false;
    private ScrollView scrollView;
    private PullToRefreshScrollView ptrScrollView;
    /**
     * The same list object is handed to CommonDeptAdapter, so it is cleared and refilled in place
     * before notifyDataSetChanged, and grid click positions index straight into it.
     */
    private List<AllDeptType2Entity.SecondDeptEntity> listCommonDept = new ArrayList<>();
    /**
     * Backs HotHospitalAdapter the same way; there is no flag for this section, so an empty list
     * is what makes onResume request it again.
     */
    private List<HospitalEntity> listHotHospital = new ArrayList<>();
    private TextView tv_remind;
    private TextView tv_order;
    private TextView tv_allHospital;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_speed_guahao, container, false);
        // initUI must run first, since initListeners sets listeners on the views it looks up.
        initUI(view);
        initListeners();
        return view;
    }

    private void initUI(View rootView) {
        tv_order = (TextView) rootView.findViewById(R.id.speed_guahao_tv_order);
        tv_order.setOnClickListener(this);

        ptrScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollview);
        // Pull loading, scroll loading and pull refresh are all turned off, so the wrapper serves
        // here only as the scroll container.
        ptrScrollView.setPullLoadEnabled(false);
        ptrScrollView.setScrollLoadEnabled(false);
        ptrScrollView.setPullRefreshEnabled(false);
        scrollView = ptrScrollView.getRefreshableView();
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);

        // A ScrollView takes one direct child, so every section lives in this single inflated
        // layout.
        View scrollChildView = LayoutInflater.from(getActivity()).inflate(R.layout.include_guahao_scrollview, null);
        scrollView.addView(scrollChildView);
        tv_remind = (TextView) scrollChildView.findViewById(R.id.tv_remind);
        // This header and the sections below stay hidden until their data arrives (the header
        // with the banners).
        tv_remind.setVisibility(View.GONE);

        bannerEmpty = (ImageView) scrollChildView.findViewById(R.id.banner_empty);
        // The placeholder gets the same size initBanners gives the slider: full screen width and
        // 11/25 of the screen height, e.g. 844 px on a 1920 px tall screen, since 1920 * 11 =
        // 21120 and integer division by 25 drops the .8.
        ViewGroup.LayoutParams lpEmpty = bannerEmpty.getLayoutParams();
        lpEmpty.width = ValueUtil.getScreenWidth(getActivity());
        lpEmpty.height = ValueUtil.getScreenHeight(getActivity()) * 11 / 25;
        bannerEmpty.setLayoutParams(lpEmpty);

        bannerExist = (RelativeLayout) scrollChildView.findViewById(R.id.banner_exist);
        // Hidden until initBanners swaps it in for the placeholder.
        bannerExist.setVisibility(View.GONE);

        mDemoSlider = (SliderLayout) scrollChildView.findViewById(R.id.slider);

        gv_type = (GridView) scrollChildView.findViewById(R.id.grid_guahao_type);
        // Labels come from the guahao_types string array; their positions drive the switch in the
        // grid's click listener.
        List<String> types = Arrays.asList(getActivity().getResources().getStringArray(R.array.guahao_types));
        gridAdapter = new GuahaoTypeGridAdapter(getActivity(), types);
        gv_type.setAdapter(gridAdapter);

        ll_commonDept = (LinearLayout) scrollChildView.findViewById(R.id.common_depts);
        // Stays hidden until setCommonDeptsData fills it.
        ll_commonDept.setVisibility(View.GONE);
        gv_commonDept = (GridView) scrollChildView.findViewById(R.id.grid_common_dept);
        commonAdapter = new CommonDeptAdapter(getActivity(), listCommonDept);
        gv_commonDept.setAdapter(commonAdapter);

        ll_hotHospital = (LinearLayout) scrollChildView.findViewById(R.id.hot_hospitals);
        ll_hotHospital.setVisibility(View.GONE);
        lv_hotHospital = (ListView) scrollChildView.findViewById(R.id.listview_hot_hospital);
        hotHospitalAdapter = new HotHospitalAdapter(getActivity(), listHotHospital);
        lv_hotHospital.setAdapter(hotHospitalAdapter);

        tv_allHospital = (TextView) scrollChildView.findViewById(R.id.tv_allHospital);
        // Shares this fragment's onClick with the order button; onClick dispatches on the view id.
        tv_allHospital.setOnClickListener(this);
    }

    // 加载banner
    private void loadBanners() {
        // 无网络且有缓存时使用缓存
        if (!CommonUtil.checkNetState(getActivity())
                && !TextUtils.isEmpty(SharedPrefUtil.getJsonData("banner"))) {
            // Runs synchronously, so banners is already filled when onResume checks its size right
            // after this call.
            initBanners();
        } else {
            WebService.getInstance().getBanners(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // A tab already gone from its screen has no views to fill; the flag stays
                    // false, so the tab loads again when it is shown.
                    if (getActivity() == null) {
                        return;
                    }
                    isBannerLoadDone = true;
                    // The old saved string is cleared before the new one is written; initBanners
                    // then reads this saved copy, not the response.
                    SharedPrefUtil.clearJsonData("banner");
                    SharedPrefUtil.saveJsonData("banner", response.toString());
                    initBanners();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // A failure is only logged; the flag stays false, so the next onResume asks
                    // again.
                    LogUtils.logJSONArray(statusCode, errorResponse);
                }
            });
        }
    }

    private void initBanners() {
        // Swaps the placeholder image for the slider container.
        bannerEmpty.setVisibility(View.GONE);
        bannerExist.setVisibility(View.VISIBLE);
        tv_remind.setVisibility(View.VISIBLE);
        List<BannerEntity> bannersShared = JSON.parseArray(SharedPrefUtil.getJsonData("banner"),
                BannerEntity.class);
        // Cleared before refilling so repeat calls, from a restore or an offline resume, don't
        // stack duplicates; removeAllSliders does the same for the slides.
        banners.clear();
        banners.addAll(bannersShared);
        mDemoSlider.removeAllSliders();

        ViewGroup.LayoutParams params = mDemoSlider.getLayoutParams();
        params.width = ValueUtil.getScreenWidth(getActivity());
        params.height = ValueUtil.getScreenHeight(getActivity()) * 11 / 25;
        mDemoSlider.setLayoutParams(params);

        for (final BannerEntity bannerEntity : banners) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .image(bannerEntity.getImage())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // A banner without a URL is still shown but does nothing when tapped.
                            if (!TextUtils.isEmpty(
                                    bannerEntity.getUrl())) {
                                UIUtil.goToWebActivity(getActivity(),
                                        bannerEntity.getUrl());
                            }
                        }
                    });
            // The URL is also stored under the key "extra" in the slide's own bundle.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", bannerEntity.getUrl());
            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Auto cycling moves to the next slide every 4000 ms.
        mDemoSlider.setDuration(4000);
        // Returns to the top once the header has grown, so the newly shown banner is in view.
        scrollView.scrollTo(0, 0);
    }

    // 加载常见科室
    private void loadCommonDepts() {
        // 无网络且有缓存时使用缓存
        if (!CommonUtil.checkNetState(getActivity())
                && !TextUtils.isEmpty(SharedPrefUtil.getJsonData("common_depts"))) {
            // Same synchronous cache path as for banners.
            setCommonDeptsData();
        } else {
            WebService.getInstance().getCommonDepts(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // The flag is set only here, on a network success.
                    isCommonDeptLoadDone = true;
                    SharedPrefUtil.clearJsonData("common_depts");
                    SharedPrefUtil.saveJsonData("common_depts", response.toString());
                    setCommonDeptsData();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    LogUtils.logJSONObject(statusCode, errorResponse);
                }
            });
        }
    }

    private void setCommonDeptsData() {
        // The section is made visible before parsing, and the grid refills from the saved string
        // through the adapter's shared list.
        ll_commonDept.setVisibility(View.VISIBLE);
        List<AllDeptType2Entity.SecondDeptEntity> jsonList =
                JSON.parseArray(SharedPrefUtil.getJsonData("common_depts"),
                        AllDeptType2Entity.SecondDeptEntity.class);
        listCommonDept.clear();
        listCommonDept.addAll(jsonList);
        commonAdapter.notifyDataSetChanged();
    }

    private void loadHotHospitals() {
        // Hot hospitals are requested every time with no saved copy, so while offline this section
        // stays hidden unless an earlier request filled it.
        WebService.getInstance().getHospitalFilter(100, 0, "", "", "", "", true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                ll_hotHospital.setVisibility(View.VISIBLE);
                // Parsed straight from the response, unlike the other two sections.
                List<HospitalEntity> listHot = JSON.parseArray(response.toString(), HospitalEntity.class);
                listHotHospital.clear();
                listHotHospital.addAll(listHot);
                hotHospitalAdapter.notifyDataSetChanged();
            }

            // JsonHttpResponseHandler calls whichever onFailure overload matches the error body,
            // JSONArray or JSONObject, so both overloads are handled and logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                LogUtils.logJSONArray(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.logJSONObject(statusCode, errorResponse);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons first need a network connection; without one only a toast is shown.
        if (!CommonUtil.checkNetState(getActivity())) {
            ToastUtil.showNetworkError(getActivity());
        } else {
            switch (view.getId()) {
                case R.id.speed_guahao_tv_order:
                    // Orders need a login: with no saved token the login screen opens instead.
                    if (SharedPrefUtil.isTokenEmpty()) {
                        UIUtil.goToLoginActivity(getActivity());
                    } else {
                        startActivity(new Intent(getActivity(), OrderActivity.class));
                    }
                    break;
                case R.id.tv_allHospital:
                    Intent intent = new Intent(getActivity(), GuahaoChooseHospitalActivity.class);
                    // The "hospital" extra carries 0 here, while the hot hospital list passes a
                    // hospital's id under the same key.
                    intent.putExtra("hospital", 0);
                    startActivity(intent);
                    break;
            }
        }

    }

    private void initListeners() {
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtil.checkNetState(getActivity())) {
                    ToastUtil.showNetworkError(getActivity());
                } else {
                    Intent intent = new Intent();
                    // Position 0 opens the hospital chooser and 1 the department chooser, in the
                    // order of the guahao_types array.
                    switch (position) {
                        case 0:
                            intent.setClass(getActivity(), GuahaoChooseHospitalActivity.class);
                            intent.putExtra("hospital", 0);
                            break;
                        case 1:
                            intent.setClass(getActivity(), GuahaoChooseDeptActivity.class);
                            break;
                    }
                    startActivity(intent);
                }
            }
        });

        gv_commonDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the doctor chooser tagged "fromDept" with the id of the tapped
                // second-level department.
                Intent intent = new Intent(getActivity(), GuahaoChooseDoctorActivity.class);
                intent.putExtra("intentSourceList", "fromDept");
                intent.putExtra("deptLv2", listCommonDept.get(position).getId());
                startActivity(intent);
            }
        });

        lv_hotHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtil.checkNetState(getActivity())) {
                    ToastUtil.showNetworkError(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), GuahaoChooseHospitalDeptActivity.class);
                    // position indexes listHotHospital, the list backing the adapter, so it
                    // matches the tapped row.
                    intent.putExtra("hospital", listHotHospital.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each section is fetched only if not yet loaded, so returning to the tab keeps what is
        // already shown.
        if (!isBannerLoadDone) {
            loadBanners();
        }
        // After a network fetch the banners arrive later in the callback, so this check skips
        // startAutoCycle until a later resume; the offline cache path fills them synchronously
        // just above, so cycling starts at once.
        if (banners.size() > 0) {
            mDemoSlider.startAutoCycle();
        }
        if (!isCommonDeptLoadDone) {
            loadCommonDepts();
        }
        // The <= 0 test means an empty server result or a failed request leads to another request
        // on the next resume.
        if (listHotHospital.size() <= 0) {
            loadHotHospitals();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The done flags are kept across recreation. They are read back in onViewStateRestored,
        // after onCreateView and before onResume, which then shows the cached data again.
        outState.putBoolean("isBannerLoadDone", isBannerLoadDone);
        outState.putBoolean("isCommonDeptLoadDone", isCommonDeptLoadDone);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isBannerLoadDone = savedInstanceState.getBoolean("isBannerLoadDone");
            isCommonDeptLoadDone = savedInstanceState.getBoolean("isCommonDeptLoadDone");
            // True flags make onResume skip both fetches, so the sections are filled here from the
            // saved strings; the views exist because onCreateView has already run.
            if (isBannerLoadDone) initBanners();
            if (isCommonDeptLoadDone) setCommonDeptsData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onResume, guarded by the same banner count.
        if (banners.size() > 0) {
            mDemoSlider.stopAutoCycle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDemoSlider is null if the view was never created, hence the check.
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
    }
}
