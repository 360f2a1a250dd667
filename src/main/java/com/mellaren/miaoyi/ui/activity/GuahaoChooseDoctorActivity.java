/*
 * Shows a paged list of doctors to book with, opened in one of two modes chosen by the
 * "intentSourceList" extra: "fromDept" filters by a second-level department id, and "fromHospital"
 * filters by a hospital department id. loadDataFromIntent sets up the mode, then schedules the
 * first loadData call. loadData builds its query from the date and the two filter grids' checked
 * positions and asks WebService for 10 doctors per page. dealSucc merges the result into
 * listDoctor, which the adapter shares, and decides whether more pages remain. The filter panel,
 * the reset and confirm buttons, and the date picker result all reload the list through a
 * pull-down refresh, which starts again from page 0.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase.OnRefreshListener;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.ChooseDistanceGridAdapter;
import com.mellaren.miaoyi.adapter.ChooseDoctorAdapter;
import com.mellaren.miaoyi.adapter.ChooseDoctorAdapter.OnDoctorDetailClickListener;
import com.mellaren.miaoyi.adapter.ChooseDoctorRankGridAdapter;
import com.mellaren.miaoyi.adapter.ChooseLevelGridAdapter;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.EnumClass.EnumDistance;
import com.mellaren.miaoyi.model.EnumClass.EnumDoctorRank;
import com.mellaren.miaoyi.model.EnumClass.EnumLevel;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.MyGridviewInListView;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//从科室选医生，或者从医院预约挂号，进到这里来了
public class GuahaoChooseDoctorActivity extends BaseActivity implements OnClickListener,
		OnDoctorDetailClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout topmenuFast, topmenuHospital;
	private LinearLayout ll_filter;// 快速挂号时顶部的筛选控件
	private LinearLayout ll_date;// 快速挂号时的日期选择
	private TextView tv_date;// 快速挂号时的日期
	private ImageView iv_date;// 快速挂号时的日期右边尖头
	
	private LinearLayout ll_hospital;// 快速挂号时的医院选择
	private TextView tv_hospital;// 快速挂号时的医院
	private ImageView iv_hospital;// 快速挂号时的医院右边尖头
	
	private LinearLayout ll_filterInner;
	
	private MyGridviewInListView gv_distance;
	private MyGridviewInListView gv_doctorRankLevel;
	private ChooseDistanceGridAdapter chooseDistanceGridAdapter;
	private ChooseDoctorRankGridAdapter chooseDoctorRankGridAdapter;
	
	private ChooseLevelGridAdapter chooseLevelGridAdapter;
	
	private TextView tv_reset,tv_confirm;
	
	private View viewOutside;
	
	private ListView mListView;
	private PullToRefreshListView mPTRListView;
	private PullToRefreshFrameListView mPTRFrameListView;
	
	/**
	 * Request code for ChooseDateActivity, matched again in onActivityResult.
	 */
	private final int REQUESTCODE_DATE = 606;

	/**
	 * Stays true until a response leaves the list non-empty; while it is true, load errors show
	 * the full-frame error view instead of a toast.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Zero-based page index sent to the server. It is reset to 0 on refresh and incremented after
	 * each successful response that leaves the list non-empty.
	 */
	private int page = 0;

	/**
	 * -1 means unset; only the id matching the launch mode is read from the intent, and both ids
	 * are always sent to WebService.
	 */
	private int deptLv2Id = -1;
	private int hospitalDeptId = -1;
	
	/**
	 * An empty dateFrom means "all dates"; otherwise it holds the picked date formatted with
	 * CommonUtil.dateForYMD.
	 */
	private String dateFrom = "",dateTo = "";
	
	/**
	 * The same list instance is handed to ChooseDoctorAdapter, so it is only changed in place
	 * (clear/addAll) and followed by notifyDataSetChanged.
	 */
	private List<DoctorEntity> listDoctor = new ArrayList<DoctorEntity>();
	private ChooseDoctorAdapter chooseDoctorAdapter = null;

	private String flag = "";

	/**
	 * Filled once in initUI in enum declaration order, so a grid's checked position indexes
	 * straight into the matching list.
	 */
	private ArrayList<EnumDistance> listDistances = new ArrayList<EnumDistance>();
	private ArrayList<EnumDoctorRank> listDoctorRanks = new ArrayList<EnumDoctorRank>();
	private ArrayList<EnumLevel> listLevels = new ArrayList<EnumLevel>();
	
	private int checkedLevelPos = -1;
	
	/**
	 * Milliseconds for each slide and fade; the hide animation also waits this long before
	 * changing visibility.
	 */
	private final int animationDuration = 350;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run first: it creates the grid adapters that initListener and loadData use.
		setContentView(R.layout.activity_guahao_choose_doctor);
		
		initUI();
		initListener();
		loadDataFromIntent();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		topmenuFast = (LinearLayout) findViewById(R.id.guahao_topmenu_fast);
		topmenuHospital = (LinearLayout) findViewById(R.id.guahao_topmenu_hospital);
		
		topmenuFast.setVisibility(View.GONE);
		topmenuHospital.setVisibility(View.GONE);

		ll_filter = (LinearLayout) findViewById(R.id.guahao_fast_ll_menu_filter);
		ll_filter.setVisibility(View.GONE);
		
		
		ll_date = (LinearLayout) findViewById(R.id.guahao_fast_ll_choose_date);
		ll_date.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.guahao_fast_tv_choose_date);
		iv_date = (ImageView) findViewById(R.id.guahao_fast_iv_choose_date);

		ll_hospital = (LinearLayout) findViewById(R.id.guahao_fast_ll_choose_hospital);
		ll_hospital.setOnClickListener(this);
		tv_hospital = (TextView) findViewById(R.id.guahao_fast_tv_choose_hospital);
		iv_hospital = (ImageView) findViewById(R.id.guahao_fast_iv_choose_hospital);
		
		ll_filterInner = (LinearLayout) findViewById(R.id.ll_filter_inner);
		// INVISIBLE rather than GONE keeps the panel laid out, so its height can be read in
		// onWindowFocusChanged; onClick also treats INVISIBLE as the closed state.
		ll_filterInner.setVisibility(View.INVISIBLE);
		
		gv_distance = (MyGridviewInListView) findViewById(R.id.gv_distance);
		gv_doctorRankLevel = (MyGridviewInListView) findViewById(R.id.gv_ranklevel);
		
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(this);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		
		viewOutside = findViewById(R.id.view_outside);
		viewOutside.setVisibility(View.GONE);
		viewOutside.setOnClickListener(this);

		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.choose_doctor_framelistview);
		// Shows the loading state in the list frame while the first request is in flight.
		mPTRFrameListView.showLoadingText("");
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(true);
		// Pull-up loading is off; scrolling to the end loads more instead, and that reaches
		// onPullUpToRefresh, which appends the next page.
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setClipToPadding(false);
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.system_bg)));
		// Divider of 0.9dp, converted to pixels for this screen's density.
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.9f));
		
		// The activity itself is the detail-click listener, so taps end in onDoctorDetailClicked.
		chooseDoctorAdapter = new ChooseDoctorAdapter(this, listDoctor, this);
		mListView.setAdapter(chooseDoctorAdapter);
		
		//距离
		for (EnumDistance enumDistance : EnumDistance.values()) {
			listDistances.add(enumDistance);
		}
		chooseDistanceGridAdapter = new ChooseDistanceGridAdapter(this, listDistances);
		gv_distance.setAdapter(chooseDistanceGridAdapter);
		
		//医生等级
		for(EnumDoctorRank enumDoctorRank: EnumDoctorRank.values()){
			listDoctorRanks.add(enumDoctorRank);
		}
		chooseDoctorRankGridAdapter = new ChooseDoctorRankGridAdapter(this, listDoctorRanks);
		gv_doctorRankLevel.setAdapter(chooseDoctorRankGridAdapter);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The height is only known after layout, so it is read here rather than in initUI; it sets
		// how far the panel slides.
		filterViewHeight = ll_filterInner.getHeight();
	}

	private void loadDataFromIntent() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("intentSourceList");
		// Any value other than the two handled strings leaves both ids at -1 and the title unset.
		if (flag.equals("fromDept")) {
			deptLv2Id = intent.getIntExtra("deptLv2", -1);

			tv_title.setText(getString(R.string.fragment_speed_guahao_title));

			topmenuFast.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.guahao_fast_tv_chooseDoctor))
					.setTextColor(getResources().getColor(
							R.color.textcolor_normal));
			// In department mode the hospital slot is relabelled and acts as the button that opens
			// the filter panel.
			tv_hospital.setText("筛选");
		} else if (flag.equals("fromHospital")) {
			tv_title.setText(getString(R.string.guahao_hospital));

			topmenuHospital.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.guahao_hospital_tv_chooseDoctor))
					.setTextColor(getResources().getColor(
							R.color.textcolor_normal));
			tv_hospital.setText("筛选医生");
			
			// In hospital mode this slot is hidden, so the filter panel cannot be opened from the
			// top bar.
			ll_hospital.setVisibility(View.GONE);

			hospitalDeptId = intent.getIntExtra("deptId", -1);
		}
		
		// The first page is requested from a posted callback 20 ms later, so onCreate returns
		// before the request starts.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				loadData(false);
			}
			
		},20);
		
	}

	public String getFlag() {
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guahao_fast_ll_choose_date:
			if (!CommonUtil.checkNetState(this)) {
				ToastUtil.showNetworkError(this);
				return;
			}
			Intent intentDate = new Intent(this, ChooseDateActivity.class);
			intentDate.putExtra("dateFrom", dateFrom);
			startActivityForResult(intentDate, REQUESTCODE_DATE);
			// Closes the filter panel and overlay straight away, without animating, while the date
			// picker is open.
			ll_filterInner.setVisibility(View.INVISIBLE);
			viewOutside.setVisibility(View.INVISIBLE);
			break;
		case R.id.guahao_fast_ll_choose_hospital:
			// Toggles the panel; INVISIBLE is the closed state set by initUI and by
			// hideFilterWithAnimating.
			if(ll_filterInner.getVisibility() == View.INVISIBLE){
				showFilterWithAnimating();
			}else{
				hideFilterWithAnimating();
			}
			break;
		case R.id.view_outside:
			hideFilterWithAnimating();
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	private void showFilterWithAnimating(){
		//设置显示view
		ll_filterInner.setVisibility(View.VISIBLE);
		
		//列表view的y坐标变换
		ValueAnimator animator = ObjectAnimator.ofFloat(ll_filterInner, "y", -filterViewHeight,0).setDuration(animationDuration);
		animator.start();
		
		//设置背景view显示
		viewOutside.setVisibility(View.VISIBLE);
		//背景view由透明度0变到1
		ValueAnimator animatorOutside = ObjectAnimator.ofFloat(viewOutside, "alpha", 0f,1f).setDuration(animationDuration);
		animatorOutside.start();
	}
	
	/**
	 * Set in onWindowFocusChanged; before that it is 0 and the panel does not move.
	 */
	private float filterViewHeight;
	
	private void hideFilterWithAnimating(){
		//列表view的y坐标变换
		ValueAnimator animator = ObjectAnimator.ofFloat(ll_filterInner, "y", 0,-filterViewHeight).setDuration(animationDuration);
		animator.start();
		//延迟执行设置为不可见
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				ll_filterInner.setVisibility(View.INVISIBLE);
			}
		}, animationDuration);
		
		//背景view由透明度1变到0
		ValueAnimator animatorOutside = ObjectAnimator.ofFloat(viewOutside, "alpha", 1f,0f).setDuration(animationDuration);
		animatorOutside.start();
		//延迟执行设置为不可见
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				viewOutside.setVisibility(View.GONE);
			}
		}, animationDuration);
	}

	private void initListener() {
		mPTRFrameListView
				.setLoadingErrorClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry from the error view keeps the current page rather than refreshing.
						mPTRFrameListView.startLoading();
						loadData(false);
					}
				});

		mPTRListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}
				});
		
		gv_distance.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This only marks the choice; nothing is queried until confirm or reset starts a
				// refresh.
				chooseDistanceGridAdapter.setCheckedPos(position);
				chooseDistanceGridAdapter.notifyDataSetChanged();
			}
			
		});
		
		gv_doctorRankLevel.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseDoctorRankGridAdapter.setCheckedPos(position);
				chooseDoctorRankGridAdapter.notifyDataSetChanged();
			}
		});
		
		tv_reset.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// -1 clears the choice, so loadData sends an empty string for that filter.
				chooseDistanceGridAdapter.setCheckedPos(-1);
				chooseDistanceGridAdapter.notifyDataSetChanged();
				
				chooseDoctorRankGridAdapter.setCheckedPos(-1);
				chooseDoctorRankGridAdapter.notifyDataSetChanged();
				
				viewOutside.setVisibility(View.INVISIBLE);
				ll_filterInner.setVisibility(View.INVISIBLE);
				
				// Starts a pull-down refresh, handled by onPullDownToRefresh above, so the list
				// reloads from page 0 without the filters.
				mPTRListView.doPullRefreshing(true, 0);
			}
			
		});
		
		tv_confirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				viewOutside.setVisibility(View.INVISIBLE);
				ll_filterInner.setVisibility(View.INVISIBLE);
				
				// Reloads from page 0 using the grid choices as they now stand.
				mPTRListView.doPullRefreshing(true, 0);
			}
			
		});
	}

	private void loadData(final boolean isRefresh) {
		// With no network no request is made, and the error path runs as if the request had
		// failed.
		if (!CommonUtil.checkNetState(this)) {
			dealLoadDataError();
			return;
		}

		if (isRefresh) {
			mPTRFrameListView.stopLoading();

			// A refresh restarts paging; a load-more keeps the current page.
			page = 0;
		}
		
		// An empty string means "no distance filter"; the same rule applies to doctorRank.
		String distance = "";
		if(chooseDistanceGridAdapter.getCheckedPos() != -1)
			distance = listDistances.get(chooseDistanceGridAdapter.getCheckedPos()).getValue();
		String doctorRank = "";
		if(chooseDoctorRankGridAdapter.getCheckedPos() != -1)
			doctorRank = listDoctorRanks.get(chooseDoctorRankGridAdapter.getCheckedPos()).getValue();
		// 10 is the page size, and dealSucc's "< 10" checks depend on it.
		WebService.getInstance().getDoctorList(hospitalDeptId, deptLv2Id,
				dateFrom,dateTo,distance,doctorRank, 10, page, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// The filter bar appears only after a successful response.
						ll_filter.setVisibility(View.VISIBLE);
						dealSucc(response.toString(), isRefresh);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("getDoctorFail", statusCode + ", ");
						dealLoadDataError();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.e("getDoctorFail", statusCode + ", ");
						dealLoadDataError();
					}
				});
	}

	private void dealSucc(String response, boolean isRefresh) {
		// Both refresh indicators are completed because either gesture could have started this
		// load.
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();

		List<DoctorEntity> listThisTime = JSON.parseArray(response,
				DoctorEntity.class);

		// A refresh replaces the list; a load-more appends to it.
		if (isRefresh) {
			listDoctor.clear();
		}

		listDoctor.addAll(listThisTime);
		// The list can only be empty here after an empty refresh or an empty first load.
		// notifyDataSetChanged is needed only after a refresh, because only then did clear()
		// remove rows the adapter was showing.
		if (listDoctor.size() <= 0) {
			//加载数据为0，视为加载所有数据
			if(isRefresh){
				chooseDoctorAdapter.notifyDataSetChanged();
			}
			mPTRFrameListView.setNoData(false, 0, "没有符合条件的医生", false, "");
		} else {
			page++;
			if (isFirstLoad) {
				isFirstLoad = false;
			}

			mPTRFrameListView.stopLoading();
			chooseDoctorAdapter.notifyDataSetChanged();
			mPTRListView.setLastUpdatedLabel("");
			// Total under 10 means the first page was not full, so there is nothing to page to and
			// the footer is hidden. Otherwise a short page (e.g. 10 then 4, total 14) was the
			// last: the footer stays and no more loads run. A full page of 10 may have more after
			// it.
			if(listDoctor.size() < 10) {
				// 总数不足10，一定全部拉取结束
				mPTRListView.getFooterLoadingLayout().show(false);
				mPTRListView.setHasMoreData(false);
			}else if(listThisTime.size() < 10){
				// 不能上拉
				mPTRListView.getFooterLoadingLayout().show(true);
				mPTRListView.setHasMoreData(false);
			}else{
				mPTRListView.getFooterLoadingLayout().show(true);
			}
			
			// After a refresh the view jumps back to the first row.
			if(isRefresh)
				mListView.setSelection(0);
		}
	}

	private void dealLoadDataError() {
		if (isFirstLoad) {
			// Before any data has shown, the whole frame switches to its error view, whose retry
			// click calls loadData again.
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			// Once data has been shown, the list is kept and only the refresh indicators are
			// stopped and a toast shown.
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_DATE:
				Date date = (Date) data.getSerializableExtra("dateFrom");
				// Reloads only when the picked date, once formatted, differs from the current one.
				if (!dateFrom.equals(CommonUtil.dateForYMD.format(date))) {
					dateFrom = CommonUtil.dateForYMD.format(date);
					tv_date.setText(CommonUtil.dateForYMD_W
							.format(date));
					mPTRListView.doPullRefreshing(true, 0);
				}
				break;
			}
		} else if (resultCode == 6349) {
			// 日期选择页清除了日期
			dateFrom = "";
			tv_date.setText("全部日期");
			mPTRListView.doPullRefreshing(true, 0);
		}
	}

	@Override
	public void onDoctorDetailClicked(View v, int position) {
		Intent intent = new Intent(this,DoctorDetailActivity.class);
		// The position indexes listDoctor directly, because the adapter shows that same list.
		intent.putExtra("doctorDetail", listDoctor.get(position));
		startActivity(intent);
	}

}
