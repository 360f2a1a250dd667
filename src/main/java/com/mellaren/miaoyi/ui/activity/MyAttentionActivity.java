/*
 * Lists the doctors the user follows in a single request and opens a tapped doctor's detail screen
 * with a date window from tomorrow to 30 days ahead. Paging is off, because all pull and scroll
 * loading is disabled and the footer is hidden, so loadData runs only from onCreate and the retry
 * button. A tap starts the detail screen for a result and remembers the row. When that screen
 * returns result code 120, the row is removed locally without a reload. isFirstLoad chooses
 * between the full error view and a toast on failure.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.DoctorAdapter;
import com.mellaren.miaoyi.model.DoctorEntity;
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

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back=null;	
	private DoctorAdapter myAttentionAdapter;
	private List<DoctorEntity> listDoctor=new ArrayList<DoctorEntity>();
	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	private int lastListSize=0;
	private boolean isFirstLoad = true;
	/**
	 * Passed to startActivityForResult and checked in onActivityResult so that only the detail
	 * screen's result can remove a row.
	 */
	private final int REQUESTCODE=290;
	/**
	 * Index in listDoctor of the row last opened; it is -1 until a row is tapped, and
	 * onActivityResult removes that index.
	 */
	private int intentPosition=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		initUI();
		initListeners();
		loadData();
	}

	private void initUI() {
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.my_attention_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(false);
		mPTRListView.setPullLoadEnabled(false);
		// With every loading mode off and the footer hidden below, the list never asks for more
		// rows.
		mPTRListView.setScrollLoadEnabled(false);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bgcolor_pressed)));
		// Divider thickness is 0.5 dp converted to pixels for the screen density.
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.5f));
		mPTRListView.getFooterLoadingLayout().show(false);
		
		myAttentionAdapter=new DoctorAdapter(MyAttentionActivity.this, listDoctor, false);
		mListView.setAdapter(myAttentionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				this.finish();
			break;
		}
	}
	
	private void initListeners() {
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
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (  !CommonUtil.checkNetState(MyAttentionActivity.this)){
					ToastUtil.showNetworkError(MyAttentionActivity.this);
				} else{
					// For a tap on day D, dateFrom is D+1 and dateTo is D+30, both formatted with
					// CommonUtil.dateForYMD. Calendar.add rolls over month and year ends, for
					// example from late December into January.
					Calendar nextDay=Calendar.getInstance();
					nextDay.add(Calendar.DATE, 1);
					Calendar thirtyDay=Calendar.getInstance();
					thirtyDay.add(Calendar.DATE, 30);
					String dateFrom=CommonUtil.dateForYMD.format(nextDay.getTime());
					String dateTo=CommonUtil.dateForYMD.format(thirtyDay.getTime());
					Intent intent = new Intent(MyAttentionActivity.this, DoctorDetailActivity.class);
					intent.putExtra("doctorDetail", listDoctor.get(position));
					intent.putExtra("dateFrom", dateFrom);
					intent.putExtra("dateTo", dateTo);
					intent.putExtra("isFromMyAttention", true);
					startActivityForResult(intent, REQUESTCODE);
					// The row index is recorded for onActivityResult, which only runs after the
					// detail screen finishes.
					intentPosition=position;
				}
			}
		});
	}
	
	private void loadData() {
		// A missing network takes the same path as a failed request: the error view on the first
		// load, otherwise a toast.
		if ( !CommonUtil.checkNetState( this )){
			dealLoadDataError();
		} else{
			// The call passes three empty strings.
			WebService.getInstance().getMyAttention("", "", "", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess( int statusCode, Header[] headers,
						JSONArray response) {
					LogUtils.d("myattentionSucc",response.toString());
					List<DoctorEntity> listJson=JSON.parseArray(response.toString(), DoctorEntity.class);
					listDoctor.addAll(listJson);
					// Rows are appended to what is already there, so the no-data view appears only
					// when the combined list is empty.
					if(listDoctor.size() <= 0){
						mPTRFrameListView.setNoData(true, com.mellaren.miaoyi.R.drawable.search_nodata, getString(R.string.myattention_nodata),false,"");
					}else{
						// The loading overlay is dismissed only on the first success; later
						// successes just refresh the list.
						if (isFirstLoad){
							mPTRFrameListView.stopLoading();
							isFirstLoad = false;
						}
						setToNormalState();	
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("myattentionFail",statusCode+", ");
					dealLoadDataError();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("myattentionFail",statusCode+", ");
					dealLoadDataError();
				}
			});
		}
	}
	
	private void setToNormalState(){
		myAttentionAdapter.notifyDataSetChanged();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");
	}
	
	/**
	 * 加载数据失败时处理
	 */
	private void dealLoadDataError(){
		if (isFirstLoad){
			mPTRFrameListView.setErrorWhenLoading();
		}else{
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("position",intentPosition+", "+resultCode+", "+requestCode);
		// Only result code 120 paired with REQUESTCODE removes the remembered row. If that removal
		// empties the list, the no-data view replaces it.
		if(resultCode==120 && requestCode==REQUESTCODE){
			listDoctor.remove(intentPosition);
			if(listDoctor.size()<1){
				mPTRFrameListView.setNoData(true,com.mellaren.miaoyi.R.drawable.search_nodata, getString(R.string.myattention_nodata),false,"");
			} else{
				myAttentionAdapter.notifyDataSetChanged();
			}
		}
	}
}
