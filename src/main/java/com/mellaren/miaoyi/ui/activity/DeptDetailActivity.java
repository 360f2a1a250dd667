/*
 * Shows the doctors of one department, named by the deptLv1 and deptLv2 intent extras, in a paged
 * pull-to-refresh list filtered by three drop-down header menus. Tapping a header opens one shared
 * overlay list over that header's items, and picking a new item records its index and starts a
 * pull-down refresh. updateDoctorQueryCondition turns the three recorded indices into the query
 * used by both loadData, which appends the next page, and refreshData, which replaces the list
 * with page 0. listDoctor, page and isFirstLoad are shared by those network callbacks,
 * setToNormalState and dealLoadDataError, which together decide what the footer and the error or
 * no-data layouts show.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.DeptDetailTopmenuAdapter;
import com.mellaren.miaoyi.adapter.DoctorAdapter;
import com.mellaren.miaoyi.model.DeptDetailMenuEntity;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.DoctorQueryEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室详情页面
 */
public class DeptDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private String deptLv1;  // 上一级科室名称
	private String deptLv2;  // 科室名称
	
	private LinearLayout ll_left;
	private TextView tv_left;
	private ImageView arrow_left;
	private LinearLayout ll_center;
	private TextView tv_center;
	private ImageView arrow_center;
	private LinearLayout ll_right;
	private TextView tv_right;
	private ImageView arrow_right;
	private LinearLayout ll_topmenu;
	private ListView lv_topmenu;
	private DeptDetailTopmenuAdapter deptDetailTopmenuAdapter;
	
	private final int CHECKED_LEFT = 0;
	private final int CHECKED_CENTER = 1;
	private final int CHECKED_RIGHT = 2;
	/**
	 * Which header menu is open: CHECKED_LEFT, CHECKED_CENTER or CHECKED_RIGHT, or -1 when none
	 * is; changeMenuState compares against it to collapse a header that is tapped a second time.
	 */
	private int lastState = -1;
	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	private DoctorAdapter mDoctorAdapter;
	
	private List<DeptDetailMenuEntity> listLeft;
	private List<DeptDetailMenuEntity> listCenter;
	private List<DeptDetailMenuEntity> listRight;
	/**
	 * Not a separate list: changeMenuState points it at listLeft, listCenter or listRight, so the
	 * overlay adapter edits the same entities whose checked flags the item click handler updates.
	 */
	private List<DeptDetailMenuEntity> listTopMenu;
	/**
	 * The three checked indices start at 0 to match the first entries, which initUI marks checked;
	 * updateDoctorQueryCondition reads only these indices, not the entities' flags.
	 */
	private int leftCheckedPosition = 0;
	private int centerCheckedPosition = 0;
	private int rightCheckedPosition = 0; 
	/**
	 * Stays true until a load returns at least one doctor; dealLoadDataError uses it to choose
	 * between the full-screen error layout and a toast.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Page size sent with every request and also the threshold setToNormalState uses to decide
	 * whether more pages may exist.
	 */
	private int itemPerPage = 10;
	/**
	 * Index of the next page loadData asks for; it is incremented after each successful load that
	 * leaves rows in the list, and refreshData sets it to 1 after a non-empty first page.
	 */
	private int page = 0;
	private List<DoctorEntity> listDoctor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_detail);
		// initData must run first because initUI fills the menu lists and hands listDoctor to the
		// adapter; initListener needs the views found by initUI, and loadData starts the first
		// page request last.
		initData();
		initUI();
		initListener();
		loadData();
	}
	
	private void initData() {
		// listDoctor is only changed in place (addAll, clear) after initUI hands it to
		// DoctorAdapter, never reassigned, so each update just calls notifyDataSetChanged.
		listDoctor = new ArrayList<DoctorEntity>();
		listLeft = new ArrayList<DeptDetailMenuEntity>();
		listCenter = new ArrayList<DeptDetailMenuEntity>();
		listRight = new ArrayList<DeptDetailMenuEntity>();
		listTopMenu = new ArrayList<DeptDetailMenuEntity>();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.dept_detail_title);
		deptLv1 = getIntent().getStringExtra("deptLv1");
		deptLv2 = getIntent().getStringExtra("deptLv2");
		LogUtils.d("deptLv1Lv2", deptLv1 + ", " + deptLv2);
		tv_title.setText(deptLv2);
		
		ll_left = (LinearLayout) findViewById(R.id.dept_detail_left);
		ll_left.setOnClickListener(this);
		tv_left = (TextView) findViewById(R.id.dept_detail_left_text);
		arrow_left = (ImageView) findViewById(R.id.dept_detail_left_arrow);
		ll_center = (LinearLayout) findViewById(R.id.dept_detail_center);
		ll_center.setOnClickListener(this);
		tv_center = (TextView) findViewById(R.id.dept_detail_center_text);
		arrow_center = (ImageView) findViewById(R.id.dept_detail_center_arrow);
		ll_right = (LinearLayout) findViewById(R.id.dept_detail_right);
		ll_right.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.dept_detail_right_text);
		arrow_right = (ImageView) findViewById(R.id.dept_detail_right_arrow);
		
		ll_topmenu = (LinearLayout) findViewById(R.id.dept_detail_topmenu);
		lv_topmenu = (ListView) findViewById(R.id.dept_detail_list_topmenu);
		
		String[] strsLeft = getResources().getStringArray(R.array.dept_detail_topmenu_left);
		String[] strsCenter = getResources().getStringArray(R.array.dept_detail_topmenu_center);
		String[] strsRight = getResources().getStringArray(R.array.dept_detail_topmenu_right);
		// Each menu entity is built with checked set only for index 0, so the first string of
		// every array starts selected, in step with the three checked positions.
		for (int i = 0; i < strsLeft.length; i++) {
			listLeft.add(new DeptDetailMenuEntity(strsLeft[i], i == 0));
		}
		for (int i = 0; i < strsCenter.length; i++) {
			listCenter.add(new DeptDetailMenuEntity(strsCenter[i], i == 0));
		}
		for (int i = 0; i < strsRight.length; i++) {
			listRight.add(new DeptDetailMenuEntity(strsRight[i], i == 0));
		}
		// The headers show the first string of each array, so each of these string arrays needs at
		// least one entry or this indexing throws.
		tv_left.setText(strsLeft[0]);
		tv_center.setText(strsCenter[0]);
		tv_right.setText(strsRight[0]);
		
		// 初始化listView
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.dept_detail_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(true);
		// Loading more comes from scrolling to the bottom (scroll load) instead of a pull-up
		// gesture; either way onPullUpToRefresh calls loadData.
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);// 滑动到底部也会自动加载更多
		
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bgcolor_pressed)));// 设置分割线的颜色
		mListView.setDividerHeight(ValueUtil.dip2px(DeptDetailActivity.this, 0.5f));// 设置分割线的高度
		mDoctorAdapter = new DoctorAdapter(DeptDetailActivity.this, listDoctor, true);
		mListView.setAdapter(mDoctorAdapter);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dept_detail_left:
			changeMenuState(R.id.dept_detail_left);
			// changeMenuState has just set lastState; if the same header was tapped again it is
			// now -1, so loadMenu returns without reopening the overlay that changeMenuState hid.
			loadMenu(lastState);
			break;
		case R.id.dept_detail_center:
			changeMenuState(R.id.dept_detail_center);
			loadMenu(lastState);
			break;
		case R.id.dept_detail_right:
			changeMenuState(R.id.dept_detail_right);
			loadMenu(lastState);
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initListener() {
		lv_topmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The overlay closes on every pick; when the tapped item is already checked,
				// changeMenuState with a CHECKED_* constant matches no view id in its switch, so
				// it only resets all headers to normal and lastState to -1, and no reload happens.
				ll_topmenu.setVisibility(View.GONE);
				
				switch (lastState) {
				case CHECKED_LEFT:
					if (listLeft.get(position).isChecked()) {
						changeMenuState(CHECKED_LEFT);
						return;
					}
					leftCheckedPosition = position;
					for (int i = 0; i < listLeft.size(); i++) {
						// Checked flags are rewritten for the whole list so exactly one item, the
						// tapped one, stays checked when the overlay is shown again.
						listLeft.get(i).setChecked(i == position);
					}
					tv_left.setText(listLeft.get(position).getItemName());
					changeMenuState(CHECKED_LEFT);
					break;
				case CHECKED_CENTER:
					if (listCenter.get(position).isChecked()) {
						changeMenuState(CHECKED_CENTER);
						return;
					}
					centerCheckedPosition = position;
					for (int i = 0; i < listCenter.size(); i++) {
						listCenter.get(i).setChecked(i == position);
					}
					tv_center.setText(listCenter.get(position).getItemName());
					changeMenuState(CHECKED_CENTER);
					break;
				case CHECKED_RIGHT:
					if (listRight.get(position).isChecked()) {
						changeMenuState(CHECKED_RIGHT);
						return;
					}
					rightCheckedPosition = position;
					for (int i = 0; i < listRight.size(); i++) {
						listRight.get(i).setChecked(i == position);
					}
					tv_right.setText(listRight.get(position).getItemName());
					changeMenuState(CHECKED_RIGHT);
					break;
				default:
					return;
				}
				// Pull refresh is re-enabled because a no-data result from loadData disables it; a
				// pull-down refresh is then started, whose listener below calls refreshData with
				// the new filters.
				mPTRListView.setPullRefreshEnabled(true);
				mPTRFrameListView.stopLoading();// 停止网络加载框显示
				mPTRListView.doPullRefreshing(true, 0);// 开始刷新
			}
		});
		
		ll_topmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing -1 matches no header, so all headers return to normal colours and down
				// arrows and lastState becomes -1.
				changeMenuState(-1);
				ll_topmenu.setVisibility(View.GONE);
			}
		});
		
		mPTRFrameListView.setLoadingErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry after the full-screen error shows the loading layout again and asks for
				// the current page, which is still 0 if no load has succeeded.
				mPTRFrameListView.startLoading();// 开始网络加载
				loadData();
			}
		});
		
		mPTRFrameListView.setDealNoDataClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();	
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The query is rebuilt here only to pass the current date range, taken from the
				// right-hand filter, to the doctor detail screen with the tapped doctor.
				if (!CommonUtil.checkNetState(DeptDetailActivity.this)) {
					ToastUtil.showNetworkError(DeptDetailActivity.this);
				} else {
					DoctorQueryEntity doctorQueryEntity = updateDoctorQueryCondition();
					Intent intent = new Intent(DeptDetailActivity.this, DoctorDetailActivity.class);
					intent.putExtra("doctorDetail", listDoctor.get(position));
					intent.putExtra("dateFrom", doctorQueryEntity.getDateFrom());
					intent.putExtra("dateTo", doctorQueryEntity.getDateTo());
					startActivity(intent);
				}	
			}
		});
	}
	
	/**
	 * Takes a header view id; any other value, such as -1 or a CHECKED_* constant, leaves
	 * currentState at -1 and so closes every header highlight.
	 */
	private void changeMenuState(int id) {
		int currentState = -1;
		
		int textColorNormal = getResources().getColor(R.color.textcolor_normal);
		int textColorChecked = getResources().getColor(R.color.system_color);
		
		int arrowNormal =  R.drawable.takeout_rb_arrow_down;
		int arrowChecked =  R.drawable.takeout_rb_arrow_up;
		switch (id) {
		case R.id.dept_detail_left:
			currentState = CHECKED_LEFT;
			// Pointing listTopMenu at the header's list here is what loadMenu later wraps in a
			// fresh adapter.
			listTopMenu = listLeft;
			break;
		case R.id.dept_detail_center:
			currentState = CHECKED_CENTER;
			listTopMenu = listCenter;
			break;
		case R.id.dept_detail_right:
			currentState = CHECKED_RIGHT;
			listTopMenu = listRight;
			break;
		}
		
		// 点击自身触发的,就收回
		if (currentState == lastState) {
			currentState = -1;
			ll_topmenu.setVisibility(View.GONE);
		}
		lastState = currentState;
		
		// Only the header matching currentState gets the checked colour and up arrow; with -1 all
		// three revert to normal.
		tv_left.setTextColor(currentState == CHECKED_LEFT ? textColorChecked : textColorNormal);
		tv_center.setTextColor(currentState == CHECKED_CENTER ? textColorChecked : textColorNormal);
		tv_right.setTextColor(currentState == CHECKED_RIGHT ? textColorChecked : textColorNormal);
		arrow_left.setImageResource(currentState == CHECKED_LEFT ? arrowChecked : arrowNormal);
		arrow_center.setImageResource(currentState == CHECKED_CENTER ? arrowChecked : arrowNormal);
		arrow_right.setImageResource(currentState == CHECKED_RIGHT ? arrowChecked : arrowNormal);
		
	}

	/**
	 * The parameter shadows the field but receives the value changeMenuState just stored; -1 means
	 * the menu was collapsed, so nothing is shown.
	 */
	private void loadMenu(int lastState) {
		if (-1 == lastState) {
			return;
		}
		ll_topmenu.setVisibility(View.VISIBLE);
		deptDetailTopmenuAdapter = new DeptDetailTopmenuAdapter(this, listTopMenu);
		lv_topmenu.setAdapter(deptDetailTopmenuAdapter);
	}
	
	/**
	 * 根据筛选菜单生成医生查询条件
	 */
	private DoctorQueryEntity updateDoctorQueryCondition() {
		int level = -1;
		switch (leftCheckedPosition) {
		case 0:
			level = 30;
			break;
		case 1:
			level = -1;
			break;
		default:
			break;
		}
		int distance = -1;
		switch (centerCheckedPosition) {
		case 0:
			distance = -1;
			break;
		case 1:
			distance = 5;
			break;
		case 2:
			distance = 10;
			break;
		default:
			break;
		}
		// 起始日期默认为去掉当天的接下来的几天
		Calendar dateCalendar = Calendar.getInstance();
	    // dateFrom is always tomorrow, so today is excluded from every query whatever the
	    // right-hand filter is.
	    dateCalendar.add(Calendar.DAY_OF_MONTH, 1);
	    
	    Calendar dateMonthCalendar = Calendar.getInstance();
	    dateMonthCalendar.add(Calendar.MONTH, 1);
	    
		String dateFrom = CommonUtil.dateForYMD.format(dateCalendar.getTime());
		
		String dateTo = "";
		// Right position 0 sets dateTo to today plus 30 days and position 2 to today plus 7; any
		// other position leaves dateTo as the empty string.
		switch (rightCheckedPosition) {
		case 0:// 查看全部,默认只到30天后
			Calendar thirtyDaydateCalendar = Calendar.getInstance();
			thirtyDaydateCalendar.add(Calendar.DAY_OF_MONTH, 30);
			dateTo = CommonUtil.dateForYMD.format(thirtyDaydateCalendar.getTime()); 
			break;
		case 2:// 七天内有号
			Calendar sevenDaydateCalendar = Calendar.getInstance();
			sevenDaydateCalendar.add(Calendar.DAY_OF_MONTH, 7);
			dateTo = CommonUtil.dateForYMD.format(sevenDaydateCalendar.getTime());
			break;
		default:
			break;
		}
		return new DoctorQueryEntity(level, distance, dateFrom, dateTo);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The query is rebuilt on every call, so a page request always uses the filters currently
		// checked together with the current page value.
		DoctorQueryEntity doctorQueryEntity = updateDoctorQueryCondition();
		WebService.getInstance().getDoctorOfDept(deptLv1, deptLv2, doctorQueryEntity.getLevel(), 
				doctorQueryEntity.getDistance(), doctorQueryEntity.getDateFrom(), doctorQueryEntity.getDateTo(), 
				itemPerPage, page, 
				new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Both refresh indicators are completed because this handler serves the first
				// load, pull-up loads and the retry button alike.
				mPTRListView.onPullDownRefreshComplete();
				mPTRListView.onPullUpRefreshComplete();
				LogUtils.d("doctorOfDeptSucc", response.toString());
				
				List<DoctorEntity> listThisTime = JSON.parseArray(response.toString(), DoctorEntity.class);
				listDoctor.addAll(listThisTime);
				// listDoctor is checked after appending, so it is empty only when no earlier page
				// had rows either; an empty later page takes the else branch and setToNormalState
				// ends paging.
				if (listDoctor.size() <= 0) {
					// 没有数据
					mPTRFrameListView.setNoData(true, R.drawable.search_nodata, 
							getString(R.string.dept_detail_nodata), false, "");
					mPTRListView.setPullRefreshEnabled(false);
				} else {
					mPTRFrameListView.stopLoading();// 才能看见listView
					// page advances only on a response that leaves rows in the list, so a failed
					// or all-empty request repeats the same page next time.
					page ++;
					if (isFirstLoad) {
						isFirstLoad = false;
					} 
					setToNormalState(listThisTime.size());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The two onFailure overloads cover error bodies that arrive as plain text or as a
				// JSON object; both route to dealLoadDataError.
				LogUtils.e("doctorOfDeptFailString", statusCode + ", ");
				dealLoadDataError();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("doctorOfDeptFailJSONObject", statusCode + ", ");
				dealLoadDataError();
			}
		});
	}
	
	/**
	 * 正常刷新状态布局的适配
	 */
	private void setToNormalState(int thisTimeSize) {
		mDoctorAdapter.notifyDataSetChanged();
		
		mPTRListView.setLastUpdatedLabel("");
		// Example with itemPerPage 10: 7 rows in total hides the footer and ends paging; 20 rows
		// after a page of 10 keeps loading enabled; 23 rows after a page of 3 shows the footer but
		// marks no more data.
		if (listDoctor.size() < itemPerPage) {
			// 第一次请求没有达到上限则认为刷完了所有数据,不再显示上拉加载
			mPTRListView.getFooterLoadingLayout().show(false);
			mPTRListView.setHasMoreData(false);
		} else {
			if (thisTimeSize < itemPerPage) {
				// 上拉加载没有请求满一页,认为刷完了,没有更多数据
				mPTRListView.getFooterLoadingLayout().show(true);
				mPTRListView.setHasMoreData(false);
			} else {
				// 也就是thisTimeSize == itemPerPage,请求满了一页
				mPTRListView.getFooterLoadingLayout().show(true);
			}
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		if (!CommonUtil.checkNetState(this)) {
			// Without a network no request is sent and the error is shown at once; listDoctor and
			// page keep their values.
			dealLoadDataError();
		} else {
			DoctorQueryEntity doctorQueryEntity = updateDoctorQueryCondition();
			// The refresh asks for the first page. page is reset only when it arrives, so after a
			// failed refresh the next load still follows the rows shown.
			WebService.getInstance().getDoctorOfDept(deptLv1, deptLv2, doctorQueryEntity.getLevel(), 
					doctorQueryEntity.getDistance(), doctorQueryEntity.getDateFrom(), doctorQueryEntity.getDateTo(), 
					itemPerPage, 0, 
					new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					mPTRListView.onPullDownRefreshComplete();
					mPTRListView.onPullUpRefreshComplete();
					LogUtils.d("doctorOfDeptUpadteSucc", response.toString());
					// The list is cleared and page reset only here, once the response has arrived,
					// so the old rows stay visible during the request.
					listDoctor.clear();
					page = 0;
					List<DoctorEntity> listUpdate = JSON.parseArray(response.toString(), DoctorEntity.class);
					if (listUpdate.size() <= 0) {
						// 没有数据
						mDoctorAdapter.notifyDataSetChanged();
						mPTRFrameListView.setNoData(true, R.drawable.search_nodata, 
								getString(R.string.dept_detail_nodata), false, "");
					} else {
						mPTRFrameListView.stopLoading();// 才能看见listView
						// After a successful refresh page becomes 1, so the next scroll load asks
						// for the second page.
						page ++;
						listDoctor.addAll(listUpdate);
						setToNormalState(listUpdate.size());
						// Jumps back to the top because the rows now start again from the first
						// page.
						mListView.setSelection(0);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("doctorOfDeptUpadteFailString", statusCode + ", ");
					dealLoadDataError();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("doctorOfDeptFailJSONObject", statusCode + ", ");
					dealLoadDataError();
				}
			});
		}
	}
	
	/**
	 * 处理数据加载失败
	 */
	private void dealLoadDataError() {
		// Before any successful load there are no rows to keep on screen, so the full-screen error
		// layout with its retry click is used; later failures keep the current rows and only
		// complete both refresh indicators and show a toast.
		if (isFirstLoad) {
			// 第一次加载,则停止网络加载加载图片,显示网络错误
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			// 非第一次加载,直接弹出网络错误提示
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(DeptDetailActivity.this);
		}
	}
}
