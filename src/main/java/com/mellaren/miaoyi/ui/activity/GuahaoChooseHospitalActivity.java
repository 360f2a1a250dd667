/*
 * Lets the user pick a hospital and opens GuahaoChooseHospitalDeptActivity with the chosen
 * hospital's id. The integer extra "hospital" picks the mode. Mode 1 shows only the hospital ids
 * passed in "intentHospitals", taken from a cached or refetched full hospital list after a version
 * check. Mode 0 pages through a server-filtered list and adds a search box whose results replace
 * the list in a second ListView. The filter popup writes its choices into the selected* fields,
 * and loadNormalHospitals reads them on each request, so a refresh started from the popup applies
 * them.
 */
package com.mellaren.miaoyi.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.ChooseHospitalAdapter;
import com.mellaren.miaoyi.model.DistrictEntity;
import com.mellaren.miaoyi.model.EnumClass;
import com.mellaren.miaoyi.model.EnumClass.EnumDistance;
import com.mellaren.miaoyi.model.EnumClass.EnumLevel;
import com.mellaren.miaoyi.model.EnumClass.EnumSort;
import com.mellaren.miaoyi.model.HospitalCategoryEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.VersionEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.service.WebServiceHelper;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main list and search list each have their own backing list and adapter, and item clicks index
 * into the matching list.
 */
public class GuahaoChooseHospitalActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back = null;
	private ImageView iv_filter = null;
	

	private EditText et_search = null;
	private ListView lv_search = null;
	private LinearLayout ll_searchNodata = null;

	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;

	/**
	 * Stays true until a load succeeds with at least one row; until then dealLoadDataError shows
	 * the full-screen error view with a retry instead of a toast.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Page size sent with every mode-0 request.
	 */
	private int itemPerPage = 15;
	/**
	 * Index of the next page to request. dealSucc raises it after each non-empty answer, so after
	 * the first 15 rows it is 1 and a scroll load asks for page 1.
	 */
	private int page = 0;// 当前页数
	private ChooseHospitalAdapter chooseHospitalAdapter = null;
	private List<HospitalEntity> listHospital = new ArrayList<HospitalEntity>();

	/**
	 * These three are rebuilt from the selected* fields at the start of every mode-0 request, so
	 * their old values never carry over.
	 */
	private String order = "";// 排序
	private String level = "";// 级别，多个条件在一起时用空格隔开
	private String distance = "";// 距离

	/**
	 * Backs lv_search; doSearching replaces its contents wholesale for each answer.
	 */
	private List<HospitalEntity> listSearch = new ArrayList<HospitalEntity>();
	private ChooseHospitalAdapter searchAdapter = null;

	/**
	 * Hospital ids to keep in mode 1; it is only set in mode 1, and notifyHotHospital needs it
	 * non-null.
	 */
	private ArrayList<Integer> listIntent = null;

	/** 弹出框相关 */
	private PopupWindow popupWindow = null;
	/**
	 * Inflated once in initFilterPopup and reused, so tag views found in it are the same objects
	 * on every popup opening.
	 */
	private View popupView = null;

	/**
	 * Filled in enum order; a tag's position in the popup is its index in these lists, which the
	 * select listeners use to map positions back to values.
	 */
	private ArrayList<EnumSort> initListSort = new ArrayList<EnumClass.EnumSort>();
	private ArrayList<EnumLevel> initListLevel = new ArrayList<EnumClass.EnumLevel>();
	private ArrayList<EnumDistance> initListDistance = new ArrayList<EnumClass.EnumDistance>();

	/** 筛选条件相关 */
	private EnumSort selectedSort = null;
	/**
	 * Several levels may be chosen, unlike sort and distance, which hold at most one value.
	 */
	private ArrayList<EnumLevel> selectedLevelList = new ArrayList<EnumClass.EnumLevel>();
	private EnumDistance selectedDistance = null;

	/**
	 * Views must exist before listeners attach, and both must be ready before the first load,
	 * which may touch the search box and pull settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guahao_choose_hospital);
		initUI();
		initListener();
		loadData(false);
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		iv_filter = (ImageView) findViewById(R.id.guahao_hospital_iv_filter);
		iv_filter.setOnClickListener(this);
		// The filter icon stays hidden until a mode-0 load succeeds, so the popup cannot open in
		// mode 1.
		iv_filter.setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.guahao_hospital_tv_chooseHospital);
		tv_title.setTextColor(getResources().getColor(R.color.textcolor_normal));
		
		et_search = (EditText) findViewById(R.id.search_edittext);
		et_search.setHint(getString(R.string.choose_hospital_search));
		// Hidden here and shown only when loadData runs in mode 0.
		et_search.setVisibility(View.GONE);

		lv_search = (ListView) findViewById(R.id.choose_hospital_lv_search);
		ll_searchNodata = (LinearLayout) findViewById(R.id.choose_hospital_ll_search_nodata);
		ll_searchNodata.setOnClickListener(this);

		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.guahao_hospital_choose_hospital_framelistview);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		// Pull-down refresh and loading on scroll to the end are on; pulling up to load is off.
		// Mode 1 later turns all three off.
		mPTRListView.setPullRefreshEnabled(true);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);

		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(
				getResources().getColor(R.color.system_bg)));
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.9f));
		// The adapters keep the list objects, so rows change by editing listHospital or listSearch
		// and calling notifyDataSetChanged.
		chooseHospitalAdapter = new ChooseHospitalAdapter(this, listHospital);
		mListView.setAdapter(chooseHospitalAdapter);

		searchAdapter = new ChooseHospitalAdapter(this, listSearch);
		lv_search.setAdapter(searchAdapter);

		initFilterPopup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.guahao_hospital_iv_filter:// 筛选
			showFilterPopup();
			break;
		// Tapping the no-result panel returns to the main list even though the search text stays
		// in the box.
		case R.id.choose_hospital_ll_search_nodata:// 无搜索结果，点击事件
			changeUIState(EnumState.NORMAL);
			break;
		default:
			break;
		}
	}

	private void initListener() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box brings back the main list; a box holding only spaces neither
				// searches nor switches views.
				if (s.length() <= 0) {
					changeUIState(EnumState.NORMAL);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit that leaves non-blank text starts a new search request.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					doSearching();
				}
			}
		});

		// Retry on the full error view; it shows the loading state again and reloads in the same
		// way as the first load.
		mPTRFrameListView
				.setLoadingErrorClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPTRFrameListView.startLoading();
						loadData(false);
					}
				});

		// Pull-down asks for page 0 and replaces rows; the other callback keeps appending from the
		// current page.
		mPTRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			// 医院科室选择
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtil.checkNetState(GuahaoChooseHospitalActivity.this)) {
					ToastUtil
							.showNetworkError(GuahaoChooseHospitalActivity.this);
				} else {
					Intent intent = new Intent(
							GuahaoChooseHospitalActivity.this,
							GuahaoChooseHospitalDeptActivity.class);
					// Only the hospital id is passed on; the network is checked first so the next
					// screen is not opened offline.
					intent.putExtra("hospital", listHospital.get(position)
							.getId());
					startActivity(intent);
				}

			}
		});

		lv_search.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtil.checkNetState(GuahaoChooseHospitalActivity.this)) {
					ToastUtil
							.showNetworkError(GuahaoChooseHospitalActivity.this);
				} else {
					Intent intent = new Intent(
							GuahaoChooseHospitalActivity.this,
							GuahaoChooseHospitalDeptActivity.class);
					intent.putExtra("hospital", listSearch.get(position)
							.getId());
					startActivity(intent);
				}

			}
		});

		// Hides the keyboard on any touch of the results, and returning false lets the list still
		// scroll and handle clicks.
		lv_search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.HideKeyboard(v);
				return false;
			}
		});
	}

	/** 加载医院列表 */
	private void loadData(final boolean isRefresh) {
		// Any value other than 0 or 1, including the -1 used when the extra is absent, loads
		// nothing.
		int mode = getIntent().getIntExtra("hospital", -1);
		// All pull and scroll loading is switched off, so in this mode the list can only be filled
		// once per version check.
		if (mode == 1) {// 指定的医院列表
			mPTRListView.setPullRefreshEnabled(false);
			mPTRListView.setPullLoadEnabled(false);
			mPTRListView.setScrollLoadEnabled(false);
			listIntent = (ArrayList<Integer>) getIntent().getSerializableExtra(
					"intentHospitals");
			// In mode 1 the list only fills through the version check. A failed check shows the
			// error view, whose retry checks again.
			updateVersionInfo();
		} else if (mode == 0) {// 普通排序
			et_search.setVisibility(View.VISIBLE);
			loadNormalHospitals(isRefresh);
		}
	}

	/** 检查版本信息 */
	private void updateVersionInfo() {
		// Compares the server's version info with the copy saved from the previous check; each
		// newer part triggers its own update.
		WebService.getInstance().getVersion(new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				VersionEntity info = JSON.parseObject(response.toString(),
						VersionEntity.class);
				VersionEntity sharedpreInfo;
				// With no saved copy, an empty VersionEntity is the baseline to compare against.
				if (TextUtils.isEmpty(SharedPrefUtil.getJsonData("version"))) {
					sharedpreInfo = new VersionEntity();
				} else {
					sharedpreInfo = JSON.parseObject(
							SharedPrefUtil.getJsonData("version"),
							VersionEntity.class);
				}

				// The server number and the department timestamp only start background updates
				// through WebServiceHelper and do not affect this list.
				if (info.getServer() > sharedpreInfo.getServer()) {
					WebServiceHelper.updateConfigInfo();
				}
				if (info.getDbUpdateTime().getDepartment() > sharedpreInfo
						.getDbUpdateTime().getDepartment()) {
					WebServiceHelper.updateDepts();
				}
				// For example, a saved hospital time of 100 and a new one of 120 refetches the
				// full list; equal values reuse the cached "allHospital" JSON.
				if (info.getDbUpdateTime().getHospital() > sharedpreInfo
						.getDbUpdateTime().getHospital()) {
					loadHotHospitals();
				} else {
					// Even when nothing changed, an empty cache still forces a fetch.
					if (SharedPrefUtil.getJsonData("allHospital").isEmpty()) {
						loadHotHospitals();
					} else {
						notifyHotHospital(SharedPrefUtil
								.getJsonData("allHospital"));
					}
				}
				// The new version is saved after the comparisons, so the next check compares
				// against this response. A refetch started above that fails clears it again, so
				// the next check fetches once more.
				SharedPrefUtil.clearJsonData("version");// 清空版本信息文件
				SharedPrefUtil.saveJsonData("version", response.toString());// 保存版本信息文件
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.e("versionFail", statusCode + ", ");
				dealLoadDataError();
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("versionFail", statusCode + ", ");
				dealLoadDataError();
			}
		});
	}

	/** 获取全部热门医院信息列表 */
	private void loadHotHospitals() {
		// Fetches every hospital grouped by category, caches the raw JSON under "allHospital",
		// then filters it for this screen.
		WebService.getInstance().getHospitalAll(
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						SharedPrefUtil.clearJsonData("allHospital");// 清空医院信息文件
						SharedPrefUtil.saveJsonData("allHospital",
								response.toString());// 保存医院信息文件
						GuahaoChooseHospitalActivity.this
								.notifyHotHospital(response.toString());
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.logJSONString(statusCode, responseString);
						// Removing the saved version makes the next check compare against an empty
						// baseline.
						SharedPrefUtil.clearJsonData("version");
						dealLoadDataError();
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.logJSONObject(statusCode, errorResponse);
						SharedPrefUtil.clearJsonData("version");
						dealLoadDataError();
					}
				});
	}

	/** 查询并通知 */
	private void notifyHotHospital(String response) {
		// The JSON is an array of categories, each with an id, a name and its hospitals.
		final List<HospitalCategoryEntity> listAll = JSON.parseArray(response,
				HospitalCategoryEntity.class);
		for (HospitalCategoryEntity hospitalCategoryEntity : listAll) {
			for (HospitalEntity hospitalEntity : hospitalCategoryEntity
					.getHospitals()) {
				// Each hospital is added once per matching entry in listIntent, and rows keep the
				// server's order, not the order of the passed ids. Its district is set from the
				// enclosing category.
				for (int i = 0; i < listIntent.size(); i++) {
					if (hospitalEntity.getId() == listIntent.get(i)) {
						DistrictEntity district = new DistrictEntity();
						district.setId(hospitalCategoryEntity.getId());
						district.setName(hospitalCategoryEntity.getName());
						hospitalEntity.setDistrict(district);
						listHospital.add(hospitalEntity);
					}
				}
			}
		}

		// Rows are only appended here, and the loading view is closed whether or not any id
		// matched.
		mPTRFrameListView.stopLoading();
		chooseHospitalAdapter.notifyDataSetChanged();

	}

	/** 普通排序search加载 */
	private void loadNormalHospitals(final boolean isRefresh) {
		// Without a network no request is sent, and the error path runs as if the request had
		// failed.
		if (!CommonUtil.checkNetState(this)) {
			dealLoadDataError();
		} else {

			// A refresh asks for page 0. dealSucc then resets page and clears the old rows before
			// adding the new ones; a failed refresh leaves both as they were.
			if (isRefresh) {
				mPTRFrameListView.stopLoading();
			}

			// 排序
			order = "";
			if (selectedSort != null) {
				order = selectedSort.getValue();
			}
			// 级别，多个条件在一起时用空格隔开
			level = "";
			// Joins the chosen level values with single spaces, e.g. two picks with values a and b
			// give "a b"; no pick gives "".
			if (selectedLevelList.size() > 0) {
				for (int i = 0; i < selectedLevelList.size(); i++) {
					level += selectedLevelList.get(i).getValue();
					if (i != selectedLevelList.size() - 1)
						level += " ";
				}
			}
			// 距离
			distance = "";
			if (selectedDistance != null) {
				distance = selectedDistance.getValue();
			}

			// A refresh asks for page 0 while keeping page unchanged until the answer arrives.
			WebService.getInstance().getHospitalFilter(itemPerPage, isRefresh ? 0 : page,
					order, level, distance, "", false,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							// The first successful answer makes the filter icon visible.
							iv_filter.setVisibility(View.VISIBLE);
							dealSucc(response.toString(), isRefresh);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							LogUtils.e("hospitalFailJsonArray", statusCode
									+ ", ");
							dealLoadDataError();
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							LogUtils.logJSONObject(statusCode, errorResponse);
							dealLoadDataError();
						}
					});

		}
	}

	/** 加载数据成功后的处理 */
	private void dealSucc(String response, boolean isRefresh) {
		// Both pull indicators are closed first, so they stop whether or not rows came back.
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		List<HospitalEntity> listThisTime = JSON.parseArray(
				response, HospitalEntity.class);
		// Refresh resets before appending; page then goes from 0 to 1 below.
		if (isRefresh) {
			listHospital.clear();
			page = 0;
		}
		listHospital.addAll(listThisTime);

		// An empty result on a refresh must still notify the adapter so the cleared rows
		// disappear. page is not advanced, so the next load asks for the same page.
		if (listHospital.size() <= 0) {// 没有数据时
			if (isRefresh) {
				chooseHospitalAdapter.notifyDataSetChanged();
			}
			mPTRFrameListView.setNoData(false, 0, "没有符合条件的医院", false, "");
		} else {
			// Only non-empty answers advance the page and end isFirstLoad.
			page++;
			if (isFirstLoad) {
				isFirstLoad = false;
			}
			mPTRFrameListView.stopLoading();
			chooseHospitalAdapter.notifyDataSetChanged();
			mPTRListView.setLastUpdatedLabel("");
			// Under 10 rows in total hides the footer and stops further loads. Otherwise an answer
			// of under 10 rows stops further loads but keeps the footer. For example, 15 then 8
			// rows gives 23 in total with 8 this time, so loading ends; an answer of 12 rows keeps
			// loading on.
			if (listHospital.size() < 10) {
				mPTRListView.getFooterLoadingLayout().show(false);
				mPTRListView.setHasMoreData(false);
			} else {
				if (listThisTime.size() < 10) {
					mPTRListView.getFooterLoadingLayout().show(true);
					mPTRListView.setHasMoreData(false);
				} else {
					mPTRListView.getFooterLoadingLayout().show(true);
				}
			}
			if (isRefresh) {
				mListView.setSelection(0);
			}
		}
	}

	/** 加载数据失败后的处理 */
	private void dealLoadDataError() {
		// Before the first non-empty success the full error view is shown. After it the rows stay,
		// the pull indicators are closed and a toast reports the error.
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(GuahaoChooseHospitalActivity.this);
		}
	}

	private void doSearching() {
		// The trimmed key is captured so each callback can compare it with the box's current text.
		final String searchKey = et_search.getText().toString().trim();
		// Search ignores the filters and paging. It always asks for the first 15 results, sorted
		// by distance. An answer for a key the box no longer holds is dropped.
		WebService.getInstance().getHospital(15, 0,
				EnumSort.DISTANCE.getValue(), null, searchKey,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						LogUtils.d("searchHospitalSucc", statusCode + ", "
								+ response.toString());
						// Stale answers return before touching listSearch, so the shown results
						// always match the current text.
						if (!searchKey.equals(et_search.getText().toString().trim())) {
							return;
						}
						listSearch.clear();
						List<HospitalEntity> listUpdate = JSON.parseArray(
								response.toString(), HospitalEntity.class);
						listSearch.addAll(listUpdate);
						// An empty result list switches to the no-result panel instead of showing
						// an empty list.
						if (listSearch.size() > 0) {
							changeUIState(EnumState.SEARCH_RESULT);
							searchAdapter.notifyDataSetChanged();
						} else {
							changeUIState(EnumState.SEARCH_NODATA);
						}
						lv_search.setSelection(0);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						LogUtils.e("hospitalFailJsonArray", statusCode + ", ");
						// A failure counts as no results, but only for the key still in the box.
						if (searchKey.equals(et_search.getText().toString().trim())) {
							changeUIState(EnumState.SEARCH_NODATA);
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.logJSONObject(statusCode, errorResponse);
						if (searchKey.equals(et_search.getText().toString().trim())) {
							changeUIState(EnumState.SEARCH_NODATA);
						}
					}
				});
	}

	/**
	 * Each state shows exactly one of the three views: the main list, the search results or the
	 * no-result panel.
	 */
	private void changeUIState(EnumState state) {
		switch (state) {
		case NORMAL:
			mPTRFrameListView.setVisibility(View.VISIBLE);
			lv_search.setVisibility(View.GONE);
			ll_searchNodata.setVisibility(View.GONE);
			break;
		case SEARCH_RESULT:
			mPTRFrameListView.setVisibility(View.GONE);
			lv_search.setVisibility(View.VISIBLE);
			ll_searchNodata.setVisibility(View.GONE);
			break;
		case SEARCH_NODATA:
			mPTRFrameListView.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
			ll_searchNodata.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only builds the option lists; the tag adapters and their listeners are created each time the
	 * popup opens.
	 */
	private void initFilterPopup() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_choose_hospital, null);
		for (EnumSort enumSort : EnumSort.values()) {
			initListSort.add(enumSort);
		}

		for (EnumLevel enumLevel : EnumLevel.values()) {
			initListLevel.add(enumLevel);
		}
		for (EnumDistance enumDistance : EnumDistance.values()) {
			initListDistance.add(enumDistance);
		}
	}

	/**
	 * Builds fresh adapters for the three tag groups, restores the current choices, and wires
	 * listeners that write choices straight into the selected* fields.
	 */
	@SuppressLint("NewApi")
	private void showFilterPopup() {
		// 排序
		final TagFlowLayout flowLayoutSort = (TagFlowLayout) popupView
				.findViewById(R.id.flowlayout_sort);
		final TagAdapter<EnumSort> adapterSort = new TagAdapter<EnumSort>(
				initListSort) {
			@Override
			public View getView(FlowLayout parent, int position, EnumSort t) {
				TextView tv = (TextView) LayoutInflater.from(
						GuahaoChooseHospitalActivity.this).inflate(
						R.layout.flowlayout_text_medical_records_filter,
						parent, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		flowLayoutSort.setAdapter(adapterSort);
		// Restoring the choices and attaching the listeners happen 250 ms after the adapter is
		// set, on the handler of the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (selectedSort != null) {
					int selectedPos = -1;
					// Finds the index of the current choice in the option list; a match sets it as
					// the only selected tag.
					for (int i = 0; i < initListSort.size(); i++) {
						if (selectedSort.equals(initListSort.get(i))) {
							selectedPos = i;
						}
					}
					adapterSort.setSelectedList(selectedPos);
				}
				flowLayoutSort
						.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
							@Override
							public boolean onTagClick(View view, int position,
									FlowLayout parent) {

								return true;
							}
						});
				flowLayoutSort
						.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
							@Override
							public void onSelected(Set<Integer> selectPosSet) {

								// Takes the last position the set yields, and an empty set clears
								// the choice, so unselecting a tag removes that filter.
								if (selectPosSet.size() > 0) {
									Iterator<Integer> iterator = selectPosSet
											.iterator();
									while (iterator.hasNext()) {
										Integer preIndex = iterator.next();

										selectedSort = initListSort
												.get(preIndex);

									}
								} else {
									selectedSort = null;
								}
							}
						});
			}
		}, 250L);

		// 级别
		final TagFlowLayout flowLayoutLevel = (TagFlowLayout) popupView
				.findViewById(R.id.flowlayout_hospitalLevel);
		final TagAdapter<EnumLevel> adapterLevel = new TagAdapter<EnumLevel>(
				initListLevel) {
			@Override
			public View getView(FlowLayout parent, int position, EnumLevel t) {
				TextView tv = (TextView) LayoutInflater.from(
						GuahaoChooseHospitalActivity.this).inflate(
						R.layout.flowlayout_text_medical_records_filter,
						parent, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		flowLayoutLevel.setAdapter(adapterLevel);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// Maps each chosen level back to its tag position so several tags can be
				// preselected at once.
				ArrayList<Integer> listLevel = new ArrayList<Integer>();
				for (int i = 0; i < selectedLevelList.size(); i++) {
					for (int j = 0; j < initListLevel.size(); j++) {
						if (selectedLevelList.get(i).equals(
								initListLevel.get(j))) {
							listLevel.add(j);
						}
					}
				}
				adapterLevel.setSelectedList(ArrayUtils.toPrimitive(listLevel
						.toArray(new Integer[listLevel.size()])));
				flowLayoutLevel
						.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
							@Override
							public boolean onTagClick(View view, int position,
									FlowLayout parent) {

								return true;
							}
						});
				flowLayoutLevel
						.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
							@Override
							public void onSelected(Set<Integer> selectPosSet) {
								// Rebuilds the whole level list from the set in its iteration
								// order, which is the order used when the level string is joined.
								selectedLevelList.clear();
								Iterator<Integer> iterator = selectPosSet
										.iterator();
								while (iterator.hasNext()) {
									Integer preIndex = iterator.next();
									selectedLevelList.add(initListLevel
											.get(preIndex));
								}

							}
						});
			}
		}, 250L);

		// 距离
		final TagFlowLayout flowLayoutDistance = (TagFlowLayout) popupView
				.findViewById(R.id.flowlayout_distance);
		final TagAdapter<EnumDistance> adapterDistance = new TagAdapter<EnumDistance>(
				initListDistance) {
			@Override
			public View getView(FlowLayout parent, int position, EnumDistance t) {
				TextView tv = (TextView) LayoutInflater.from(
						GuahaoChooseHospitalActivity.this).inflate(
						R.layout.flowlayout_text_medical_records_filter,
						parent, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		flowLayoutDistance.setAdapter(adapterDistance);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (selectedDistance != null) {
					int selectedPos = -1;
					for (int i = 0; i < initListDistance.size(); i++) {
						if (selectedDistance.equals(initListDistance.get(i))) {
							selectedPos = i;
						}
					}
					adapterDistance.setSelectedList(selectedPos);
				}
				flowLayoutDistance
						.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
							@Override
							public boolean onTagClick(View view, int position,
									FlowLayout parent) {

								return true;
							}
						});
				flowLayoutDistance
						.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
							@Override
							public void onSelected(Set<Integer> selectPosSet) {
								// Same single-choice rule as for sort: the last position in the
								// set wins and an empty set clears it.
								if (selectPosSet.size() > 0) {
									Iterator<Integer> iterator = selectPosSet
											.iterator();
									while (iterator.hasNext()) {
										Integer preIndex = iterator.next();

										selectedDistance = initListDistance
												.get(preIndex);

									}
								} else {
									selectedDistance = null;
								}
							}
						});
			}
		}, 250L);

		// 重置与确定
		popupView.findViewById(R.id.filter_tv_default).setOnClickListener(
				new OnClickListener() {
					// Reset clears every filter before refreshing, so the request goes out with
					// empty order, level and distance.
					public void onClick(View v) {
						popupWindow.dismiss();
						updateFilter();
						mPTRListView.doPullRefreshing(true, 0);
					}
				});

		popupView.findViewById(R.id.filter_tv_confirm).setOnClickListener(
				new OnClickListener() {
					// Confirm keeps the choices; they were already stored in the fields as the
					// tags changed, so closing the popup any other way leaves them for the next
					// load.
					public void onClick(View v) {
						popupWindow.dismiss();
						// Asks the list to run its pull-down refresh so the listener reloads from
						// page 0 with the current filters.
						mPTRListView.doPullRefreshing(true, 0);
					}
				});

		// The window is created once and reused; it is focusable and fills the parent.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			// A transparent background lets the focusable window close on outside touches and
			// back.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow
					.setAnimationStyle(R.style.anim_choose_hospital_filter);

			// Puts the normal filter icon back however the popup is dismissed.
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					iv_filter
							.setImageResource(R.drawable.filter_titlebar_selector);
				}
			});
		}
		// Guards against opening twice; while shown, the icon is replaced by the filled version.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(iv_filter, 0, 0);
			iv_filter.setImageResource(R.drawable.ic_filter_white_fill);
		}
	}

	/** 清除筛选数据 */
	private void updateFilter() {
		// Restores the unfiltered defaults used when no choice has been made.
		selectedSort = null;
		selectedLevelList.clear();
		selectedDistance = null;
	}

	/** 指示界面状态 */
	private enum EnumState {
		/**
		 * Picked by changeUIState to decide which of the three views is visible.
		 */
		NORMAL, // 普通显示界面
		SEARCH_RESULT, // 搜索结果页面
		SEARCH_NODATA; // 无搜索数据
	}
}
