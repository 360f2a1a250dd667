/*
 * Shows the user's orders as a paged list with pull-down refresh and load-more on scroll. loadData
 * fetches the next page and appends it, while refreshData resets to page 0 and replaces the list;
 * both hand the new batch to setToNormalState. setToNormalState updates the adapter and footer and
 * stores orders whose status is 待就诊 in the local ClockOrderDao. Order events from EventBus trigger
 * a pull-down refresh, so changes made on other screens appear here. Tapping an item opens
 * OrderDetailActivity with that order.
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
import com.mellaren.miaoyi.adapter.OrderAdapter;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单list。点击列表条目进入详情页。
 * 
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back = null;

	private PullToRefreshFrameListView mPTRFrameListView;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	private OrderAdapter myOrderAdapter;

	/**
	 * Cleared only by a non-empty success in loadData; while true, dealLoadDataError shows the
	 * full-frame error view.
	 */
	private boolean isFirstLoad = true;

	private int itemPerPage = 10;// 每页请求的数目
	/**
	 * Zero-based index of the next page to request, advanced by one after each non-empty success
	 * and reset to 0 by refreshData.
	 */
	private int page = 0;// 页码
	/**
	 * Backing list of the adapter, created once in initUI; it must be changed in place, because
	 * reassigning it would leave the adapter on the old list.
	 */
	private List<OrderEntity> listOrder = new ArrayList<OrderEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Paired with unregister in onDestroy, so events stop once the activity is gone.
		EventBus.getDefault().register(this);

		initUI();

		initListener();

		loadData();
	}

	private void initUI() {
		// 标题
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.order_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(true);
		mPTRListView.setPullLoadEnabled(false);
		// Pull-down refresh and loading on scroll to the end are on, while pull-up loading is off.
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bg)));
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.9f));
		mListView.setClipToPadding(false);
		mListView.setCacheColorHint(0x000000);

		myOrderAdapter = new OrderAdapter(this, listOrder);
		mListView.setAdapter(myOrderAdapter);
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

	private void initListener() {
		mPTRFrameListView
				.setLoadingErrorClickListener(new View.OnClickListener() {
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
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loading on scroll to the end reaches here and appends the page held in
						// page.
						loadData();
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Detail is opened only with a network connection; otherwise a toast is shown and
				// nothing happens.
				if (!CommonUtil.checkNetState(OrderActivity.this)) {
					ToastUtil.showNetworkError(OrderActivity.this);
				} else {
					Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
					// The detail page reads it back under the key "orderData".
					intent.putExtra("orderData", listOrder.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Requests itemPerPage orders at the current page and appends them to listOrder; this path
	 * makes no network check of its own.
	 */
	private void loadData() {
		WebService.getInstance().getMyOrder(itemPerPage, page, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.d("orderSucc", response.toString());
				List<OrderEntity> listThisTime = JSON.parseArray(response.toString(), OrderEntity.class);
				listOrder.addAll(listThisTime);
				// The accumulated list is checked, not this batch, so no-data appears only when
				// nothing has loaded at all.
				if (listOrder.size() <= 0) {
					mPTRFrameListView.setNoData(true, R.drawable.search_nodata,
							getString(R.string.fragment_order_nodata), false, "");
				} else {
					mPTRFrameListView.stopLoading();
					// Once earlier pages exist, an empty batch still takes this branch: page
					// advances and setToNormalState receives 0 items, which ends further loading.
					page++;
					if (isFirstLoad) {
						isFirstLoad = false;
					}
					setToNormalState(listThisTime);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("orderFail", statusCode + ", ");
				dealLoadDataError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("orderFail", statusCode + ", ");
				dealLoadDataError();
			}
		});
	}

	/**
	 * Called with only the batch just received; the adapter already sees listOrder, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private void setToNormalState(List<OrderEntity> listOneTime) {
		myOrderAdapter.notifyDataSetChanged();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");

		// With 10 per page: a first batch of 6 gives a total of 6 and hides the footer; a first
		// batch of 10 keeps the footer and allows more; a next batch of 3 makes 13, and 3 < 10
		// marks the end.
		if (listOrder.size() < itemPerPage) {
			mPTRListView.getFooterLoadingLayout().show(false);
			mPTRListView.setHasMoreData(false);
		} else {
			if (listOneTime.size() < itemPerPage) {// 这一次刷出来的没有那么多，表示已经加载到尽头了
				mPTRListView.getFooterLoadingLayout().show(true);
				mPTRListView.setHasMoreData(false);
			} else {
				mPTRListView.getFooterLoadingLayout().show(true);
			}
		}

		/**
		 * 待就诊的订单，存在本地。
		 */
		for (OrderEntity orderEntity : listOneTime) {
			// Only orders from this batch are checked, so a refresh re-checks the first page and a
			// page load checks only the new orders.
			if (OrderUtil.getOrderStatus(orderEntity).equals("待就诊")) {
				ClockOrderDao.getInstance(this).insertClockOrder(orderEntity);
			}
		}
	}

	/**
	 * Replaces the list with page 0; it is reached through pull-down and also through the event
	 * handler below.
	 */
	private void refreshData() {
		if (!CommonUtil.checkNetState(this)) {
			dealLoadDataError();
		} else {
			page = 0;
			LogUtils.d("page", itemPerPage + ", " + page);
			WebService.getInstance().getMyOrder(itemPerPage, page, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					LogUtils.d("orderSucc", response.toString());
					List<OrderEntity> listUpdate = JSON.parseArray(response.toString(), OrderEntity.class);
					// Clearing before the add means stale orders from later pages are dropped on
					// every refresh.
					listOrder.clear();
					listOrder.addAll(listUpdate);
					if (listOrder.size() <= 0) {
						mPTRFrameListView.setNoData(true, R.drawable.search_nodata,
								getString(R.string.fragment_order_nodata), false, "");
					} else {
						mPTRFrameListView.stopLoading();
						page++;
						setToNormalState(listUpdate);
						// Scrolls back to the first order after the list is replaced.
						mListView.setSelection(0);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("orderFail", statusCode + ", ");
					dealLoadDataError();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("orderFail", statusCode + ", ");
					dealLoadDataError();
				}
			});
		}
	}

	private void dealLoadDataError() {
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();

			ToastUtil.showNetworkError(this);
		}
	}

	/**
	 * eventbus：
	 * 提交订单成功、取消订单成功、提交评价成功后，本页需要刷新数据
	 */
	public void onEventMainThread(EventBusEntities.OrderEvent event) {
		// Each of the three known messages starts a pull-down refresh; any other message is
		// ignored.
		if (event.getMsg().equals("orderSucc")) {
			mPTRListView.doPullRefreshing(true, 0);
		} else if (event.getMsg().equals("orderCanceled")) {
			mPTRListView.doPullRefreshing(true, 0);
		} else if (event.getMsg().equals("orderCommentSucc")) {
			mPTRListView.doPullRefreshing(true, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
