/*
 * Builds the medical encyclopedia screen. It has a search bar that opens BaikeSearchActivity, a
 * pull-to-refresh framed list, a suggestion list and a no-result panel, and changeUIState shows
 * exactly one of the last three. On view creation the framed list's loading indicator stops and
 * the encyclopedia no-data message is shown. refreshData resets to the first page and requests
 * hospitals; its failures go to dealLoadDataError, which picks a full-frame error or a toast by
 * isFirstLoad. doSearching sends a suggestion request whose failure shows the no-result panel. The
 * fragment stays registered for login events from onCreate to onDestroy.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.SearchBaikeAdapter;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.BaikeSearchActivity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchDetailActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医疗百科界面
 * 
 */
public class MedicalBaikeFragment extends BaseFragment
{
	private LinearLayout ll_search;//搜索输入栏
	private LinearLayout ll_searchNodata;//搜索无数据
	private ListView lv_search;//联想搜索结果
	private PullToRefreshFrameListView mPTRFrameListView;//带“正在加载”，“网络无法连接”，“无数据”的FrameLayout ListView控件
	private PullToRefreshListView mPTRListView;//支持上下拉刷新的ListView控件
	private ListView mListView;//内嵌的ListView
	/**
	 * While true, load errors replace the whole frame with an error view; otherwise they end
	 * refresh animations and show a toast.
	 */
	private boolean isFirstLoad = true;
	private int itemPerPage = 15;//每页最大数量
	private int page = 0;//第几页
	private SearchBaikeAdapter searchAdapter = null;//联想搜索结果的Adapater
	
	/**
	 * Three display modes that exclude one another, applied only through changeUIState.
	 */
	private enum EnumState{
		NORMAL,SEARCH_RESULT,SEARCH_NODATA
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here rather than in onCreateView ties the subscription to the fragment's
		// lifetime, not to its view; onDestroy undoes it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_medical_baike, container, false);

		// initUI must run first, since the listeners and loadData use the views it looks up.
		initUI(view);
		initListener();
		loadData();
		
		return view;
	}
	
	private void initUI(View v){
		ll_search = (LinearLayout) v.findViewById(R.id.baike_ll_search);
		lv_search = (ListView) v.findViewById(R.id.medical_baike_lv_search);
		ll_searchNodata = (LinearLayout) v.findViewById(R.id.medical_baike_ll_search_nodata);
		mPTRFrameListView = (PullToRefreshFrameListView) v.findViewById(R.id.medical_baike_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(true);
		mPTRListView.setPullLoadEnabled(false);
		// Pull-down refresh is on and the pull-up gesture is off, with scroll loading enabled
		// instead.
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bgcolor_pressed)));
		mListView.setDividerHeight(ValueUtil.dip2px(getActivity(), 0.9f));
	}
	
	private void initListener(){
		//搜索输入栏
		ll_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BaikeSearchActivity.class);
				startActivity(intent);
			}
			
		});
		
		//联想搜索结果列表
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(),BaikeSearchDetailActivity.class);
				intent.putExtra("search", (BaikeSearchResultEntity) parent.getItemAtPosition(position));
				startActivity(intent);
			}
			
		});
		
		lv_search.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the suggestion list hides the keyboard; returning false lets the list
				// still scroll and receive item clicks.
				KeyboardUtil.HideKeyboard(v);
				return false;
			}
			
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
	    mPTRFrameListView.stopLoading();
	    mPTRFrameListView.setNoData(false,0, getString(R.string.baike_nodata), false, "");
	}
	
	/**
	 * Ends every loading indicator (the frame spinner and both refresh directions) before
	 * returning to the normal list view.
	 */
	private void setToNormalState(List<HospitalEntity> listOneTime){
		mPTRFrameListView.stopLoading();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		changeUIState(EnumState.NORMAL);
		// Clears the last-updated text shown with the refresh header.
		mPTRListView.setLastUpdatedLabel("");
	}
	
	/**
	 * 重新加载数据：下拉刷新
	 */
	private void refreshData(){
		if(!CommonUtil.checkNetState(getActivity())){
			dealLoadDataError();
		} else {
			// Resetting to page 0 makes a refresh request the first page of itemPerPage (15)
			// entries.
			page = 0;
			//查询医院列表
			WebService.getInstance().getHospital(itemPerPage, page, null, null, "", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					LogUtils.d("hospitalSucc", statusCode + ", " + response.toString());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					LogUtils.e("hospitalFailJsonArray", statusCode + ", ");
					dealLoadDataError();
				}
			});
		}
	}
	
	/**
	 * 处理第一次加载数据失败和下拉刷新、分页获取数据失败
	 */
	private void dealLoadDataError(){
		// The first load has no list content yet, so its failure fills the frame; later failures
		// keep the content and only show a toast.
		if(isFirstLoad)
			mPTRFrameListView.setErrorWhenLoading();
		else 
		{
			// Both directions are ended, because the failed request may have come from either
			// pull.
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(getActivity());
		}
	}
	
	/**
	 * 联想搜索
	 */
	private void doSearching(){
		WebService.getInstance().getBaikeSearch("", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("searchBaikeSucc", statusCode + ", " + response.toString());
				// Scrolls the suggestion list back to the top for the new result set.
				lv_search.setSelection(0);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("searchBaikeFail", statusCode + ", ");
				// A failed suggestion request switches to the no-result panel.
				changeUIState(EnumState.SEARCH_NODATA);
			}
		});
	}
	
	/**
	 * Each case makes one view visible and sets the other two to GONE.
	 */
	private void changeUIState(EnumState state){
		switch(state){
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
		}
	}
	
	/**
	 * 登录或登出Event
	 * @param event
	 */
	public void onEventMainThread(EventBusEntities.LoginEvent event){
			if(event.getMsg().equals("loginSucc")){
				
			} else if(event.getMsg().equals("logout")){
				
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}		
}
