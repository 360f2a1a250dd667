/*
 * Shows hospitals fetched from the server page by page, narrows them locally by the search field's
 * text, and opens a tapped hospital's departments. loadData appends each page to listHospitalNear.
 * setToNormalState then reruns doSearch, so listSearch, the list the adapter draws, is rebuilt
 * from every loaded row under the current filter. Later pages are requested only from
 * onPullUpToRefresh, since pull-down and pull-up gestures are switched off. isFirstLoad decides
 * whether a failure swaps the whole view for an error screen or only shows a toast.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.HospitalNearAdapter;
import com.mellaren.miaoyi.model.HospitalDeptsEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalNearActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_back = null;
	private LinearLayout ll_normal = null;
	private LinearLayout ll_hide = null;
	private EditText et_search = null;
	private ImageView iv_map = null;
	private FrameLayout fl_search;
	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	
	/**
	 * Stays true until the first success that leaves at least one hospital loaded;
	 * dealLoadDataError reads it to pick its error display.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Page size sent with each request; setToNormalState also compares it against the totals to
	 * decide whether more pages remain.
	 */
	private int itemPerPage=15;
	/**
	 * Zero-based index of the next page to request; it changes only in onSuccess, so a failed
	 * request is retried with the same page.
	 */
	private int page=0;
	
	/**
	 * Every hospital loaded so far, across pages and in arrival order; it is never cleared, so
	 * doSearch filters over all of them.
	 */
	private List<HospitalEntity> listHospitalNear = new ArrayList<HospitalEntity>();
	// The rows shown: the loaded hospitals whose name holds the search field's text.
	private List<HospitalEntity> listSearch = new ArrayList<HospitalEntity>();
	private HospitalNearAdapter hospitalNearAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_near);
		initUI();
		initListeners();
		loadData();
	}
	
	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		fl_search = (FrameLayout)findViewById(R.id.search_framelayout);
		ll_normal = (LinearLayout) findViewById(R.id.search_normal);
		ll_normal.setOnClickListener(this);
		ll_hide = (LinearLayout) findViewById(R.id.search_hide);
		et_search = (EditText) findViewById(R.id.search_edittext);
		
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.hospital_near_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		// Both pull gestures are disabled and only scroll loading is left enabled.
		mPTRListView.setPullRefreshEnabled(false);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// The adapter keeps this exact listSearch instance, so doSearch must clear and refill it
		// in place rather than assign a new list.
		hospitalNearAdapter = new HospitalNearAdapter(this, listSearch);
		mListView.setAdapter(hospitalNearAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				this.finish();
			break;
			case R.id.search_normal:
				ll_normal.setVisibility(View.GONE);
				ll_hide.setVisibility(View.VISIBLE);
				// The field takes focus before showSoftInput so that the keyboard opens for it.
				et_search.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
			break;
			default:
			break;
		}
	}
	
	private void initListeners() {
		// The retry view shows loading again and requests the same page, because page was not
		// advanced by the failure.
		mPTRFrameListView.setLoadingErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPTRFrameListView.startLoading();
				loadData();
			}
		});
		
		mPTRFrameListView.setDealNoDataClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mPTRListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Requests the next page; the results are appended and the filter is reapplied in
				// setToNormalState.
				loadData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listSearch directly, so the list view must not gain header
				// rows.
				getHospitalDeptInfo(listSearch.get(position));
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The list is refiltered on every edit, including deletions.
				doSearch();
			}
		});
	}
	
	/**
	 * Rebuilds listSearch with a case-sensitive substring match on the trimmed text. A blank field
	 * matches every name, because contains("") is true, so all loaded hospitals show. A key such
	 * as "人民" keeps only the names that contain it.
	 */
	private void doSearch() {
		String searchKeyString = et_search.getText().toString().trim();
		listSearch.clear();
		for (HospitalEntity hospitalEntity : listHospitalNear) {
			if (hospitalEntity.getName().contains(searchKeyString)) {
				listSearch.add(hospitalEntity);
			}
		}
		hospitalNearAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Asks for page `page` with itemPerPage rows, passing "distance" and two nulls as the
		// remaining arguments.
		WebService.getInstance().getHospital(itemPerPage, page, "distance", null, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess( int statusCode, Header[] headers, JSONArray response) {
				LogUtils.d("hospitalNearSucc",response.toString());	
				List<HospitalEntity> listThisTime=JSON.parseArray(response.toString(), HospitalEntity.class);				
				listHospitalNear.addAll(listThisTime);
				// The no-data view appears only when nothing has loaded at all; an empty later
				// page falls through to the else branch instead.
				if(listHospitalNear.size() <=0){
					mPTRFrameListView.setNoData(false, 0, getString(R.string.hospital_near_nodata),false,"");
				}else{					
					mPTRFrameListView.stopLoading();	
					// Advances after each success that leaves rows loaded, so the next call asks
					// for the following page.
					page++;
					if (isFirstLoad){
						isFirstLoad = false;
					}
					setToNormalState(listThisTime.size());	
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.e("hospitalNearFail",statusCode+", ");
				dealLoadDataError();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("hospitalNearFail",statusCode+", ");
				dealLoadDataError();
			}
		});
	}

	private void setToNormalState(int thisTimeSize){
		// Filtering runs first so that newly arrived rows appear only if they match the current
		// search text.
		doSearch();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");
		// With itemPerPage 15, a total of 10 hides the footer and ends loading. A total of 35
		// whose latest page held 5 shows the footer but ends loading. A latest page of a full 15
		// shows the footer and leaves more to load.
		if(listHospitalNear.size() < itemPerPage){
			mPTRListView.getFooterLoadingLayout().show(false);
			mPTRListView.setHasMoreData(false);
		}else if(thisTimeSize < itemPerPage){
			mPTRListView.getFooterLoadingLayout().show(true);
			mPTRListView.setHasMoreData(false);
		}else{
			mPTRListView.getFooterLoadingLayout().show(true);
		}
	}
	
	/**
	 * 加载数据失败时处理
	 */
	private void dealLoadDataError(){
		// Before any successful load the list is replaced by the retry view; afterwards the loaded
		// rows stay and only the refresh state is ended and a toast is shown.
		if (isFirstLoad){
			mPTRFrameListView.setErrorWhenLoading();
		}else{
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(this);
		}
	}
	
	/**
	 * Checks the network first. Otherwise it shows a loading dialog that every one of the three
	 * callbacks dismisses before acting.
	 */
	private void getHospitalDeptInfo(final HospitalEntity hospitalEntity){
		if ( !CommonUtil.checkNetState( this )){
			ToastUtil.showNetworkError(this);
		} else{
			final Dialog loadingDialog = UIUtil.showLoadingDialog ( this, "加载中");
			WebService.getInstance().getHospitalDepts(hospitalEntity.getId(), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess( int statusCode, Header[] headers,
						JSONArray response) {
					LogUtils.d("hospitalDeptsSucc",response.toString());					
					loadingDialog.dismiss();
					// Departments are parsed from the response array into the wrapper entity; an
					// empty result shows a toast instead of opening the next screen.
					HospitalDeptsEntity hospitalDeptsEntity=new HospitalDeptsEntity();
					hospitalDeptsEntity.setDepartments(JSON.parseArray(response.toString(), HospitalDeptsEntity.HospitalDeptItemEntity.class));
					if(hospitalDeptsEntity.getDepartments().size() <= 0){
						ToastUtil.showNormalToast(HospitalNearActivity.this, "暂无信息");
					}else{
						Intent intent = new Intent(HospitalNearActivity.this, HospitalDeptsActivity.class);
						// The hospital and its departments are both passed as intent extras.
						intent.putExtra("hospital", hospitalEntity);
						intent.putExtra("hospitalDepts", hospitalDeptsEntity);
						startActivity(intent);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("hospitalDeptsFail",statusCode+", ");
					loadingDialog.dismiss();
					ToastUtil.showNormalToast(HospitalNearActivity.this, "加载失败，请稍后重试");
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("hospitalDeptsFail",statusCode+", ");
					loadingDialog.dismiss();
					ToastUtil.showNormalToast(HospitalNearActivity.this, "加载失败，请稍后重试");
				}
			});
		}
	}
}
