/*
 * Loads the user's comments once and shows them in a list inside PullToRefreshFrameListView, which
 * switches between loading, error, no-data and normal views. Pull-to-refresh and load-more are
 * switched off and their listeners are empty, so loadData runs only at creation and when the error
 * view is tapped. Results are parsed with fastjson and appended to listComment, which the adapter
 * shares. isFirstLoad decides whether a failure replaces the screen with the error view or just
 * shows a toast over the existing list.
 */
package com.mellaren.miaoyi.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.MyCommentAdapter;
import com.mellaren.miaoyi.model.MyCommentEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论界面
 */
public class MyCommentsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back = null;
	private PullToRefreshFrameListView mPTRFrameListView;//PullToRefresh外张ListView
	private PullToRefreshListView mPTRListView;//PullToRefresh ListView
	private ListView mListView;//ListView
	private MyCommentAdapter myCommentAdapter;
	
	private int lastListSize = 0;//最后的size
	/**
	 * Stays true until a load returns at least one comment; an empty result leaves it true, so a
	 * later failure still shows the full error view.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The adapter holds this same list, so appending and calling notifyDataSetChanged is how new
	 * rows appear.
	 */
	private List<MyCommentEntity> listComment = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comments);
		initUI();
		initListeners();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.mycomments_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		// All three pull and scroll loading modes are disabled, so only the retry below triggers
		// another request.
		mPTRListView.setPullRefreshEnabled(false);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(false);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bgcolor_pressed)));
		// A 0.5dp divider converted to pixels for the device density.
		mListView.setDividerHeight(ValueUtil.dip2px(MyCommentsActivity.this, 0.5f));
		mPTRListView.getFooterLoadingLayout().show(false);//不显示底部刷新视图

		myCommentAdapter = new MyCommentAdapter(MyCommentsActivity.this, listComment);
		mListView.setAdapter(myCommentAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initListeners(){
		mPTRFrameListView.setLoadingErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the frame back to its loading view before the new request so the error
				// view is not left showing.
				mPTRFrameListView.startLoading();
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
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	private void loadData() {
		if (!CommonUtil.checkNetState(MyCommentsActivity.this)) {
			dealLoadDataError();
		} else {
			WebService.getInstance().getMyComments(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					LogUtils.d("mycommentSucc", response.toString());
					
					// Results are appended rather than replacing the list, so a retry after an
					// earlier success would add to the existing items.
					List<MyCommentEntity> listJson = JSON.parseArray(response.toString(), MyCommentEntity.class);
					listComment.addAll(listJson);
					// The empty check is on the accumulated list: with 0 comments returned and
					// none held, the no-data view is shown with the empty-comments text.
					if(listComment.size()<=0){
						mPTRFrameListView.setNoData(true, R.drawable.search_nodata, getString(R.string.mycomments_nodata), false, "");
					}else{
						// The frame's loading view is stopped only on the first successful load.
						if(isFirstLoad){
							mPTRFrameListView.stopLoading();
							isFirstLoad = false;
						}
						setToNormalState();
					}
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("mycommentFail", statusCode + ", ");
					dealLoadDataError();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("mycommentFail", statusCode + ", ");
					dealLoadDataError();
				}
			});
		}
	}
	
	private void setToNormalState(){
		myCommentAdapter.notifyDataSetChanged();
		// Both refresh states are completed even though pulling is disabled, so the header and
		// footer end up idle.
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");
	}
	
	private void dealLoadDataError() {
		// Before any successful load the whole list area becomes the error view; afterwards the
		// list stays and only a toast appears.
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(MyCommentsActivity.this);
		}
	}
}
