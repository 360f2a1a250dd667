/*
 * Shows the doctors of one hospital department for a date range, fetched page by page and listed
 * through DoctorAdapter. onCreate runs initUI, initListeners, then loadData; initUI must come
 * first because it reads the department entity whose id every request uses. loadData appends the
 * next page, while refreshData reloads from page 0 and replaces the list; both share listDoctor,
 * page, dateFrom and dateTo. Picking a day, or stepping to the day before or after, narrows the
 * range to that single day and triggers a pull-down refresh. Picking all dates restores the
 * default range of tomorrow through 30 days ahead.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase.OnRefreshListener;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.DoctorAdapter;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptItemEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalDeptDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Comes from the "hospitalDept" extra that HospitalDeptsActivity puts when a right-hand item
	 * is tapped; its getDeptId() keys every request here.
	 */
	private MyHospitalDeptItemEntity myHospitalDeptItemEntity;
	private DoctorAdapter mDoctorAdapter;

	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	
	/**日期选择请求码**/
	private final int REQUESTCODE = 3432;
	
	private ImageView iv_back = null;
	private TextView tv_title = null;
	private TextView tv_lastDay = null;
	private TextView tv_chooseDate = null;
	private TextView tv_nextDay = null;
	
	/**
	 * Both hold strings formatted with CommonUtil.dateForYMD and stay null until the first
	 * loadData. They are equal when a single day is chosen, and they are passed on to
	 * DoctorDetailActivity.
	 */
	private String dateFrom;
	private String dateTo;
	
	/**
	 * Stays true until a load returns a non-empty list. dealLoadDataError uses it to choose
	 * between a full-frame error screen and a toast.
	 */
	private boolean isFirstLoad = true;
	/**
	 * page is the index that the next loadData asks for. It is not a count of rows: after the
	 * first full page of 10 it is 1.
	 */
	private int itemPerPage = 10;
	private int page = 0;
	/**
	 * DoctorAdapter is given this very list, so rows change only when this list is mutated and
	 * notifyDataSetChanged is called.
	 */
	private List<DoctorEntity> listDoctor = new ArrayList<DoctorEntity>();
	
	/**来源医生日期**/
	private String sourceDate = "";
	/**选择的日期**/
	private String selectDate = "";
	
	/**
	 * Null whenever no single day is chosen; changeChooseDateUIState then disables both arrows, so
	 * refreshDataByCurrDate never sees a null date from the arrows.
	 */
	private Date currDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_dept_detail);
		initUI();
		initListeners();
		loadData();
	}

	//初始化控件
	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.hospital_tv_title);
		
		tv_lastDay = (TextView) findViewById(R.id.hospital_dept_lastDay);
		tv_lastDay.setOnClickListener(this);
		
		tv_chooseDate = (TextView) findViewById(R.id.hospital_dept_choose_date);
		tv_chooseDate.setOnClickListener(this);
		
		tv_nextDay = (TextView) findViewById(R.id.hospital_dept_nextDay);
		tv_nextDay.setOnClickListener(this);
		
		// This entity is filled in by HospitalDeptsActivity.loadData from the hospital's
		// department list.
		myHospitalDeptItemEntity = (MyHospitalDeptItemEntity) getIntent().getSerializableExtra("hospitalDept");
		tv_title.setText(myHospitalDeptItemEntity.getLv2Name());
		
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.hospital_dept_detail_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		// Pull-down runs refreshData; pulling up is off, and more rows come from scrolling to the
		// end instead. The onPullUpToRefresh handler then calls loadData.
		mPTRListView.setPullRefreshEnabled(true);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);
		
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bgcolor_pressed)));
		// Sets a divider of half a dip, converted to pixels for this screen.
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.5f));
		
		mDoctorAdapter = new DoctorAdapter(this, listDoctor, true);
		mListView.setAdapter(mDoctorAdapter);
		// No day is picked yet, so both arrows start disabled.
		changeChooseDateUIState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//上一天
		case R.id.hospital_dept_lastDay:
			refreshDataByCurrDate(false);
			break;
			
		case R.id.hospital_dept_choose_date:
			// The list of available dates is fetched only once. After the first fetch the cached
			// JSON text in sourceDate is reused without a request.
			if (TextUtils.isEmpty(sourceDate)) {
				gotoChooseDate();
			} else {
				Intent intent = new Intent(HospitalDeptDetailActivity.this, ChooseDateActivity.class);
				intent.putExtra("sourceDate", sourceDate);
				// selectDate is empty when all dates are shown, so the picker then gets an empty
				// "dateFrom".
				intent.putExtra("dateFrom", selectDate);
				startActivityForResult(intent, REQUESTCODE);
			}
			break;
			
		case R.id.hospital_dept_nextDay:
			//下一天
			refreshDataByCurrDate(true);
			break;
			
		case R.id.img_back:
			// 返回
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Moves currDate by one day and queries that day alone. For example, if currDate is tomorrow,
	 * next gives the day after; both arrows are then enabled unless that day is 30 days ahead.
	 */
	private void refreshDataByCurrDate(boolean isNextDay){
		Calendar cal = Calendar.getInstance();
		cal.setTime(currDate);
		cal.add(Calendar.DATE, isNextDay ? 1 : -1);
		currDate = cal.getTime();
		selectDate = CommonUtil.dateForYMD.format(currDate);
		tv_chooseDate.setText(CommonUtil.dateForMDW.format(currDate));
		changeChooseDateUIState();
		dateFrom = dateTo = CommonUtil.dateForYMD.format(currDate);
		// Starts a pull-down refresh, so the onPullDownToRefresh listener reloads page 0 with the
		// new one-day range.
		mPTRListView.doPullRefreshing(true, 0);
	}

	private void initListeners(){
		// Retry after a first-load error. It calls loadData with the unchanged page and range,
		// because a failure never advances page.
		mPTRFrameListView.setLoadingErrorClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPTRFrameListView.startLoading();
				loadData();
			}
		});
		mPTRFrameListView.setDealNoDataClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mPTRListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offline taps only show a toast. Otherwise the detail screen gets the tapped
				// doctor and the same date range this list used.
				if(!CommonUtil.checkNetState(HospitalDeptDetailActivity.this)){
					ToastUtil.showNetworkError(HospitalDeptDetailActivity.this);
				}else{
					Intent intent = new Intent(HospitalDeptDetailActivity.this, DoctorDetailActivity.class);
					intent.putExtra("doctorDetail", listDoctor.get(position));
					intent.putExtra("dateFrom", dateFrom);
					intent.putExtra("dateTo", dateTo);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Sets the range to tomorrow through 30 days ahead when none is set yet, and keeps a picked day
	 * otherwise. Results are appended to listDoctor at the current page. page only advances after
	 * a non-empty total.
	 */
	private void loadData(){
		// Runs only on the first load. On day D it sets the range to D+1 through D+30; later calls
		// keep whatever range is set.
		if (dateFrom == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			dateFrom = CommonUtil.dateForYMD.format(cal.getTime());
			cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 30);
			dateTo = CommonUtil.dateForYMD.format(cal.getTime());
		}
		WebService.getInstance().getHospitalDeptDoctor(myHospitalDeptItemEntity.getDeptId(), dateFrom, dateTo, itemPerPage, page, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// Both indicators are ended because this load can come from the first call, a
				// scroll or a retry.
				mPTRListView.onPullDownRefreshComplete();
				mPTRListView.onPullUpRefreshComplete();
				LogUtils.d("hospitalDeptDetailSucc", response.toString());
				List<DoctorEntity> listThisTime = JSON.parseArray(response.toString(), DoctorEntity.class);
				// New rows are appended to those already loaded, so pages accumulate.
				listDoctor.addAll(listThisTime);
				// The test is on the whole list, not this batch. An empty later page with rows
				// already shown goes to the else branch.
				if(listDoctor.size() <= 0){
					mPTRFrameListView.setNoData(true, R.drawable.search_nodata, getString(R.string.dept_detail_nodata), false, "");
				}else{
					mPTRFrameListView.stopLoading();
					page++;
					if (isFirstLoad) {
						isFirstLoad = false;
					} 
					// Passes this batch's size so setToNormalState can tell a short last page from
					// a full one.
					setToNormalState(listThisTime.size());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.e("hospitalDeptDetailFail", statusCode + ", ");
				// page is left as it was, so a retry asks for the same page again.
				dealLoadDataError();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				LogUtils.e("hospitalDeptDetailFail", statusCode + ", ");
				dealLoadDataError();
			}
		});
	}
	
	//还原RefreshListView初始状态
	private void setToNormalState(int thisTimeSize) {
		// Chooses the footer state from the row counts, taking itemPerPage as 10. With 7 rows in
		// total, the footer is hidden and loading stops. With 14 rows, whose last batch was 4, the
		// footer stays but there is no more data. With 20 rows from a full batch, the next branch
		// leaves more data enabled.
		mDoctorAdapter.notifyDataSetChanged();

		mPTRListView.setLastUpdatedLabel("");

		// 判断是否需要启动刷新和加载更多功能
		if (listDoctor.size() < itemPerPage) {
			// 隐藏加载更多箭头图标
			mPTRListView.getFooterLoadingLayout().show(false);
			// 禁用加载更多
			mPTRListView.setHasMoreData(false);
		} else if(thisTimeSize < itemPerPage){
			// 显示加载更多箭头图标
			mPTRListView.getFooterLoadingLayout().show(true);
			// 禁用加载更多
			mPTRListView.setHasMoreData(false);
		} else{
			// A full batch means there may be another page, so hasMoreData is not touched and
			// scrolling can call loadData again.
			mPTRListView.getFooterLoadingLayout().show(true);
		}
	}

	//重新加载数据
	private void refreshData() {
		// Offline is treated exactly like a failed request.
		if(!CommonUtil.checkNetState(HospitalDeptDetailActivity.this)){
			dealLoadDataError();
		}else{
			// Starts again from page 0, and page is reset when it arrives. The page++ below makes the
			// next loadData ask for page 1; a failed refresh leaves page as it was.
			LogUtils.d("dateFromTo", dateFrom + ", " + dateTo);
			WebService.getInstance().getHospitalDeptDoctor(myHospitalDeptItemEntity.getDeptId(), dateFrom, dateTo, itemPerPage, 0, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					mPTRListView.onPullDownRefreshComplete();
					mPTRListView.onPullUpRefreshComplete();
					LogUtils.d("hospitalRefershSucc", response.toString());
					// Old rows are cleared only on success, so a failed refresh keeps the current
					// list on screen.
					listDoctor.clear();
					page = 0;
					List<DoctorEntity> listUpdate = JSON.parseArray(response.toString(), DoctorEntity.class);
					if (listUpdate.size() <= 0) { // 加载更新数据结果为0(又重新回到首次加载数据为空的情况)
						// Notifies the adapter first so the cleared rows vanish behind the no-data
						// view.
						mDoctorAdapter.notifyDataSetChanged();
						mPTRFrameListView.setNoData(true, R.drawable.search_nodata, getString(R.string.dept_detail_nodata), false, "");
					} else { // 加载更新数据结果大于0(又重新回到首次加载数据大于0的情况)
						mPTRFrameListView.stopLoading();
						page++;
						listDoctor.addAll(listUpdate);
						setToNormalState(listUpdate.size());
						// Jumps back to the top, since the list content was replaced.
						mListView.setSelection(0);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("hospitalDeptDetailFail", statusCode + ", ");
					dealLoadDataError();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					LogUtils.e("hospitalDeptDetailFail", statusCode + ", ");
					dealLoadDataError();
				}
			});
		}
	}
	
	/**
	 * On the first load, the frame shows its error view, whose click retries through loadData.
	 * After that, rows stay in place, the spinners stop and a toast appears.
	 */
	private void dealLoadDataError(){
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(HospitalDeptDetailActivity.this);
		}
	}
	
	/**
	 * Fetches the department's available dates, caches them, then opens ChooseDateActivity with
	 * them. When offline it falls back to dealLoadDataError.
	 */
	private void gotoChooseDate(){
		if(!CommonUtil.checkNetState(HospitalDeptDetailActivity.this)){
			dealLoadDataError();
		}else{
			// Every callback below dismisses this dialog, on both success and failure.
			final Dialog dialog = UIUtil.showLoadingDialog(this, null);
			WebService.getInstance().getSourceDateOfDept(myHospitalDeptItemEntity.getDeptId(), new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					LogUtils.d("sourceDateSucc", response.toString());
					dialog.dismiss();
					// Caches the raw JSON array text; later taps on the date label reuse it
					// without a request.
					sourceDate = response.toString();
					Intent intent = new Intent(HospitalDeptDetailActivity.this, ChooseDateActivity.class);
					intent.putExtra("sourceDate", sourceDate);
					intent.putExtra("dateFrom", selectDate);
					startActivityForResult(intent, REQUESTCODE);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("sourceDateFail", statusCode + ", ");
					dialog.dismiss();
					ToastUtil.showNormalToast(HospitalDeptDetailActivity.this, "获取数据失败，请稍后重试");
				}
				
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					LogUtils.e("sourceDateFail", statusCode + ", ");
					dialog.dismiss();
					ToastUtil.showNormalToast(HospitalDeptDetailActivity.this, "获取数据失败，请稍后重试");
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK carries the picked Date under "dateFrom". Picking the same day again only
		// rewrites the label.
		if (resultCode == RESULT_OK) {
			Date date = (Date) data.getSerializableExtra("dateFrom");
			tv_chooseDate.setText(CommonUtil.dateForMDW.format(date));
			// Compares formatted days so the time of day is ignored. Picking the day already
			// chosen skips the reload.
			if (!selectDate.equals(CommonUtil.dateForYMD.format(date))) {
				selectDate = CommonUtil.dateForYMD.format(date);
				dateFrom = dateTo = selectDate;
				// The refresh reads dateFrom and dateTo, which are already set. currDate is used
				// only by the arrows and the UI state.
				mPTRListView.doPullRefreshing(true, 0);
				currDate = date;
				changeChooseDateUIState();
			}
		} else if(resultCode == 6349 && !TextUtils.isEmpty(selectDate)) { //选择了全部日期  重新加载列表
			tv_chooseDate.setText("全部日期");
			selectDate = "";
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			dateFrom = CommonUtil.dateForYMD.format(cal.getTime());
			cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 30);
			dateTo = CommonUtil.dateForYMD.format(cal.getTime());
			mPTRListView.doPullRefreshing(true, 0);
			currDate = null;
			changeChooseDateUIState();
		}
	}
	
	/**
	 * Enables the arrows within the default window of tomorrow through 30 days ahead, comparing
	 * dates as formatted strings. Tomorrow disables previous, day 30 disables next, and any other
	 * day enables both.
	 */
	private void changeChooseDateUIState(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Calendar cal1 = Calendar.getInstance();
		cal1.add(Calendar.DATE, 30);
		if (currDate == null) {
			tv_lastDay.setEnabled(false);
			tv_nextDay.setEnabled(false);
		} else if (CommonUtil.dateForYMD.format(currDate).equals(CommonUtil.dateForYMD.format(cal.getTime()))){
			tv_lastDay.setEnabled(false);
			tv_nextDay.setEnabled(true);
		} else if (CommonUtil.dateForYMD.format(currDate).equals(CommonUtil.dateForYMD.format(cal1.getTime()))){
			tv_lastDay.setEnabled(true);
			tv_nextDay.setEnabled(false);
		} else {
			tv_lastDay.setEnabled(true);
			tv_nextDay.setEnabled(true);
		}
	}

}
