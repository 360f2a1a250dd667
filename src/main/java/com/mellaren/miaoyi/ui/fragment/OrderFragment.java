/*
 * Shows the signed-in user's appointments in a pull-to-refresh list that is fetched from
 * WebService one page of itemPerPage orders at a time. loadData appends the next page and advances
 * page. refreshData resets page to 0 and replaces the list. After a non-empty result, both call
 * setToNormalState, which updates the footer, notifies the adapter, stores pending-visit orders
 * through ClockOrderDao and posts a ClockEvent. listOrder is the list the adapter displays, so it
 * is only changed in place. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy; between the two, login and order events show or hide the login prompt and start
 * refreshes.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase.OnRefreshListener;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.MyOrderAdapter;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities.ClockEvent;
import com.mellaren.miaoyi.model.EventBusEntities.LoginEvent;
import com.mellaren.miaoyi.model.EventBusEntities.OrderEvent;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.activity.OrderDetailActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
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
 * 预约
 */
public class OrderFragment extends BaseFragment {
	/**
	 * The frame wraps the pull list and switches between loading, error, no-data and list states;
	 * the pull list and the ListView below are taken from it in initUI.
	 */
	private PullToRefreshFrameListView mPTRFrameListView = null;
	private PullToRefreshListView mPTRListView;
	private ListView mListView;
	private MyOrderAdapter myOrderAdapter;

	private TextView tv_login;
	private LinearLayout ll_notLogin = null;

	/**
	 * Stays true until a load returns at least one order. dealLoadDataError uses it to choose
	 * between the full-frame error and a toast, and the login handler uses it to choose between
	 * loadData and a pull refresh.
	 */
	private boolean isFirstLoad = true;
	private int itemPerPage = 10;
	/**
	 * Counts the pages loaded so far and is also the page index of the next request. For example,
	 * after two successful loads of 10 orders each, page is 2, so the next loadData asks for page
	 * 2.
	 */
	private int page = 0;

	/**
	 * The adapter is built on this same instance, so it is cleared and refilled rather than
	 * reassigned; a new list would not reach the adapter.
	 */
	private List<OrderEntity> listOrder = new ArrayList<OrderEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any view exists; the event handlers below use views that onCreateView
		// creates.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);

		initUI(view);
		initListener();

		return view;
	}

	private void initUI(View v) {
		ll_notLogin = (LinearLayout) v.findViewById(R.id.appointment_ll_notLogin);
		tv_login = (TextView) v.findViewById(R.id.appointment_tv_login);

		mPTRFrameListView = (PullToRefreshFrameListView) v.findViewById(R.id.fragment_appointment_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		// Pull-down refresh is on and explicit pull-up is off, but scroll loading is on, so
		// reaching the bottom of the list calls onPullUpToRefresh, which calls loadData.
		mPTRListView.setPullRefreshEnabled(true);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));// 去掉分割线
		mListView.setDividerHeight(ValueUtil.dip2px(getActivity(), 10));// 分割线的高度
		// Pads the left, top and right by 10dp but not the bottom; setClipToPadding(false) below
		// lets rows scroll through the padding area.
		mListView.setPadding(ValueUtil.dip2px(getActivity(), 10), ValueUtil.dip2px(getActivity(), 10), ValueUtil.dip2px(getActivity(), 10), 0);
		mListView.setClipToPadding(false);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.drawable.wave_bg_pressed);
		mListView.setVerticalScrollBarEnabled(false);

		myOrderAdapter = new MyOrderAdapter(getActivity(), listOrder);
		mListView.setAdapter(myOrderAdapter);

		// hasLogin
		if (!SharedPrefUtil.isTokenEmpty()) {
			ll_notLogin.setVisibility(View.GONE);
			mPTRFrameListView.setVisibility(View.VISIBLE);

			loadData();
		}
	}

	private void initListener() {
		tv_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.goToLoginActivity(getActivity());
			}
		});

		// 加载失败，点击重新加载
		mPTRFrameListView.setLoadingErrorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure does not advance page, so the retry asks for the same page again, with
				// the loading state shown first.
				mPTRFrameListView.startLoading();

				loadData();
			}
		});
		// 无数据，点击事件
		mPTRFrameListView.setDealNoDataClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// A pull-down restarts from page 0 through refreshData. A scroll to the bottom fetches the
		// next page through loadData.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!CommonUtil.checkNetState(getActivity())) {
					ToastUtil.showNetworkError(getActivity());
				} else {
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					// Passes the tapped OrderEntity as the "orderData" extra; putExtra with an
					// object needs it to be Serializable or Parcelable.
					intent.putExtra("orderData", listOrder.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Requests page page of itemPerPage orders and appends the result; the same failure handling
	 * is used as in refreshData.
	 */
	private void loadData() {
		WebService.getInstance().getMyOrder(itemPerPage, page, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.d("orderSucc", response.toString());
				// The response can arrive after the fragment is detached. Without this check,
				// getString and the view calls below would run with no host activity.
				if (!isAdded()) {// 页面已关闭
					return;
				}

				// 解析从web服务器获取的数据
				List<OrderEntity> listThisTime = JSON.parseArray(response.toString(), OrderEntity.class);
				listOrder.addAll(listThisTime);
				// This is empty only if every page so far was empty. If earlier pages had data and
				// this page is empty, control still takes the else branch: page advances, and
				// setToNormalState gets an empty batch and turns off further loading.
				if (listOrder.size() <= 0) {// 无数据
					mPTRFrameListView.setNoData(true, R.drawable.search_nodata, getString(R.string.fragment_order_nodata), false, "");
				} else {// 有数据
					mPTRFrameListView.stopLoading();
					page += 1;
					if (isFirstLoad) {
						isFirstLoad = false;
					}

					setToNormalState(listThisTime);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("orderFail", statusCode + ", ");
				// 处理"加载失败"，即无网络或Web服务器无响应
				dealLoadDataError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("orderFail", statusCode + ", ");
				// 处理"加载失败"，即无网络或Web服务器无响应
				dealLoadDataError();
			}
		});
	}
	/**
	 * listOneTime is only the batch just fetched, while listOrder holds everything shown; the
	 * footer decision below needs both.
	 */
	private void setToNormalState(List<OrderEntity> listOneTime) {
		myOrderAdapter.notifyDataSetChanged();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		mPTRListView.setLastUpdatedLabel("");

		// With itemPerPage 10: a total of 7 hides the footer and stops loading; a total of 20
		// whose last batch was 10 keeps the footer and allows more loads; a total of 23 whose last
		// batch was 3 shows the footer but marks that there is no more data.
		if (listOrder.size() < itemPerPage) {// 首次加载完毕
			mPTRListView.getFooterLoadingLayout().show(false);
			mPTRListView.setHasMoreData(false);
		} else {// 还未加载完
			if (listOneTime.size() < itemPerPage) {// 最后一次加载
				mPTRListView.getFooterLoadingLayout().show(true);
				mPTRListView.setHasMoreData(false);
			} else {// 仍可以继续加载
				mPTRListView.getFooterLoadingLayout().show(true);
			}
		}
		
		// 待就诊的预约存入提醒表
		for (OrderEntity orderEntity : listOneTime) {
			if (OrderUtil.getOrderStatus(orderEntity).equals("待就诊")) {//待就诊
				ClockOrderDao.getInstance(getActivity()).insertClockOrder(orderEntity);
			}
		}
		
		// Posted after every non-empty load, even when no order was inserted.
		EventBus.getDefault().post(new ClockEvent("updateClock"));
	}

	/**
	 * 下拉刷新数据
	 */
	private void refreshData() {
		// When offline, the error path runs without sending a request.
		if (!CommonUtil.checkNetState(getActivity())) {
			// 处理"加载失败"，即无网络或Web服务器无响应
			dealLoadDataError();
		} else {
			// The refresh restarts at page 0, so a successful non-empty result leaves page at 1.
			page = 0;
			LogUtils.d("page", itemPerPage + ", " + page);
			WebService.getInstance().getMyOrder(itemPerPage, page, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					LogUtils.d("orderSucc", response.toString());
					if (!isAdded()) {// 页面已关闭
						return;
					}

					// 解析从web服务器获取的数据
					List<OrderEntity> listUpdate = JSON.parseArray(response.toString(), OrderEntity.class);
					// The list is emptied before the no-data check, so an empty refresh removes
					// old orders and shows the no-data view.
					listOrder.clear();
					listOrder.addAll(listUpdate);
					if (listOrder.size() <= 0) {// 无数据
						mPTRFrameListView.setNoData(true, R.drawable.search_nodata, getString(R.string.fragment_order_nodata), false, "");
					} else {// 有数据
						mPTRFrameListView.stopLoading();
						page += 1;

						listOrder.clear();
						listOrder.addAll(listUpdate);
						setToNormalState(listUpdate);
						// Scrolls back to the top after the list is replaced.
						mListView.setSelection(0);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("orderFail", statusCode + ", ");
					// 处理"加载失败"，即无网络或Web服务器无响应
					dealLoadDataError();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("orderFail", statusCode + ", ");
					// 处理"加载失败"，即无网络或Web服务器无响应
					dealLoadDataError();
				}
			});
		}
	}

	/**
	 * 加载数据失败的处理
	 */
	private void dealLoadDataError() {
		// Before the first successful load, the whole frame shows the error state, and a click on
		// it retries through the listener set in initListener. After that, the list stays in
		// place: the refresh indicators are stopped and a network toast is shown.
		if (!isAdded()) {// 页面已关闭
			return;
		}
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			ToastUtil.showNetworkError(getActivity());
		}
	}

	/************************************************************
	 * EventBus事件处理
	 ***********************************************************/
	/**
	 * 外界修改登录状态，用来更新当前页面
	 * 
	 * @param event
	 */
	public void onEventMainThread(LoginEvent event) {
		LogUtils.e("orderEvent",  event.getMsg());
		if (event.getMsg().equals("loginSucc")) {// 登录成功
			ll_notLogin.setVisibility(View.GONE);
			mPTRFrameListView.setVisibility(View.VISIBLE);
			if (isFirstLoad) {
				loadData();
			} else {
				mPTRListView.doPullRefreshing(true, 0);
			}
		} else if (event.getMsg().equals("logout")) {
			ll_notLogin.setVisibility(View.VISIBLE);
			mPTRFrameListView.setVisibility(View.GONE);
			listOrder.clear();
			myOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 关于预约方面的操作
	 * @param event
	 */
	public void onEventMainThread(OrderEvent event) {
		if (event.getMsg().equals("orderSucc")) { // 预约成功
			mPTRListView.doPullRefreshing(true, 0);
		} else if (event.getMsg().equals("orderCanceled")) {// 预约取消成功
			mPTRListView.doPullRefreshing(true, 0);
		} else if (event.getMsg().equals("orderCommentSucc")) {// 预约评价成功
			mPTRListView.doPullRefreshing(true, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("orderDestroy", "orderDestroy");
		// Unregisters to match the register call in onCreate, so no events reach the fragment
		// after this point.
		EventBus.getDefault().unregister(this);
	}
}
