/*
 * Shows the user's score total and score history from a single web-service response. onCreate
 * wires the views, then the click listeners, then calls loadData. loadData parses the JSON into a
 * MyScoreEntity and either shows the frame's no-data view or hands off to setToNormalState, which
 * fills the total and binds the history list. isFirstLoad is shared by the success and error
 * paths: it decides whether a failure replaces the whole frame with a retryable error view or only
 * shows a toast.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.MyScoreAdapter;
import com.mellaren.miaoyi.model.MyScoreEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的积分
 */

public class MyScoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back = null;

	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	private MyScoreAdapter myScoreAdapter;
	private int lastListSize = 0;

	/**
	 * Holds the last parsed response; setToNormalState reads its score and history, so it must be
	 * assigned before that call.
	 */
	private MyScoreEntity myScoreEntity;
	private LinearLayout ll_total;
	private TextView tv_total;
	private ImageView iv_aboutScore;// 关于积分

	/**
	 * Stays true until a response with at least one history entry arrives, so an empty or failed
	 * first load keeps errors on the full-frame error view.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);

		initUI();

		initListeners();

		loadData();
	}

	/**
	 * All pull, load and scroll-loading modes are turned off and the footer is hidden, so the list
	 * only shows what one response returned.
	 */
	private void initUI() {
		// 标题
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		ll_total = (LinearLayout) findViewById(R.id.myscore_ll_total);
		tv_total = (TextView) findViewById(R.id.myscore_total);
		iv_aboutScore = (ImageView) findViewById(R.id.myscore_titlebar_right);
		iv_aboutScore.setOnClickListener(this);

		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.myscore_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(false);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(false);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.system_bgcolor_pressed)));
		// The divider is half a density-independent pixel, converted to pixels for this screen by
		// ValueUtil.dip2px.
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.5f));

		mPTRListView.getFooterLoadingLayout().show(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.myscore_titlebar_right:
			startActivity(new Intent(this, MyScoreAboutActivity.class));
			break;
		default:
			break;
		}
	}

	private void initListeners() {
		mPTRFrameListView
				.setLoadingErrorClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The frame goes back to its loading state before the new request, so the
						// error view is replaced while waiting.
						mPTRFrameListView.startLoading();
						loadData();
					}
				});
		mPTRFrameListView.setDealNoDataClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyScoreActivity.this, MyScoreAboutActivity.class));
			}
		});
		// Pulling is disabled in initUI, so these callbacks do nothing here and only creation or
		// the retry click starts a load.
		mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * Without a network connection no request is sent and the error path runs at once.
	 */
	private void loadData() {
		if (!CommonUtil.checkNetState(this)) {
			dealLoadDataError();
		} else {
			WebService.getInstance().getMyScore(
					new JsonHttpResponseHandler() {
						@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							LogUtils.d("myscoreSucc", response.toString());
							myScoreEntity = JSON.parseObject(response.toString(), MyScoreEntity.class);
							// An empty history shows the no-data view even when a score exists,
							// and the total row and about icon are not made visible on this path.
							if (myScoreEntity.getHistory().size() <= 0) {
								mPTRFrameListView.setNoData(true, R.drawable.search_nodata,
										getString(R.string.myscore_nodata), true, "如何获取积分");
							} else {
								// stopLoading is called once, on the first load that has data;
								// isFirstLoad then switches later errors to the toast path.
								if (isFirstLoad) {
									mPTRFrameListView.stopLoading();
									isFirstLoad = false;
								}
								setToNormalState();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							LogUtils.e("myscoreFail", statusCode + ", ");
							dealLoadDataError();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							LogUtils.e("myscoreFail", statusCode + ", ");
							dealLoadDataError();
						}
					});
		}
	}

	/**
	 * Fills the total, builds a fresh adapter over the history list and closes any refresh
	 * indicators.
	 */
	private void setToNormalState() {
		iv_aboutScore.setVisibility(View.VISIBLE);
		ll_total.setVisibility(View.VISIBLE);
		// A score of 120, for example, is shown as 120分.
		tv_total.setText(myScoreEntity.getScore() + "分");

		myScoreAdapter = new MyScoreAdapter(this, myScoreEntity.getHistory());
		mListView.setAdapter(myScoreAdapter);
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");
	}

	/**
	 * Before any load with data, the frame shows its error view, whose click retries; after that,
	 * the refresh indicators are closed and a network-error toast is shown instead.
	 */
	private void dealLoadDataError() {
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();

			ToastUtil.showNetworkError(this);
		}
	}
}
