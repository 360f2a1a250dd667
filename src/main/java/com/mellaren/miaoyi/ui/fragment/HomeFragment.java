/*
 * Home tab with network-gated links to search, all hospitals and all departments, plus a reminder
 * list loaded from ClockOrderDao that is hidden when empty. One listClock instance is shared with
 * ClockAdapter: every reload clears and refills it in place, then notifies the adapter. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy. OrderEvent,
 * ClockEvent and a "loginSucc" LoginEvent reload the list, while "logout" empties it and cancels
 * all clocks.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.ClockAdapter;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ClockOrderEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.ui.activity.DeptAllActivity;
import com.mellaren.miaoyi.ui.activity.HospitalAllActivity;
import com.mellaren.miaoyi.ui.activity.OrderDetailActivity;
import com.mellaren.miaoyi.ui.activity.SearchActivity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private ScrollView scrollView;
	private ImageView iv_hospital = null, iv_dept = null;
	private LinearLayout ll_search, ll_remind;
	private ListView lv_remind;
	private ClockAdapter clockAdapter;

	/**
	 * Never reassigned: the adapter holds this same object, so in-place changes become visible
	 * after notifyDataSetChanged.
	 */
	private List<ClockOrderEntity> listClock = new ArrayList<ClockOrderEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event handlers below use clockAdapter, ll_remind and scrollView, so they rely on
		// onCreateView having already run initUI.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initUI(view);
		// Runs after initUI because it attaches a listener to lv_remind, which initUI assigns.
		initListener();

		return view;
	}

	private void initUI(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.home_scrollview);

		ll_search = (LinearLayout) view
				.findViewById(R.id.fragment_register_ll_search);
		ll_search.setOnClickListener(this);

		iv_hospital = (ImageView) view.findViewById(R.id.home_hospital_img1);
		iv_hospital.setOnClickListener(this);
		iv_dept = (ImageView) view.findViewById(R.id.home_dept_img1);
		iv_dept.setOnClickListener(this);

		ll_remind = (LinearLayout) view.findViewById(R.id.home_ll_remind);
		lv_remind = (ListView) view.findViewById(R.id.home_remind_listview);
		// The list field outlives the view, so clearing before reloading stops duplicates when
		// onCreateView runs again.
		listClock.clear();
		listClock.addAll(ClockOrderDao.getInstance(getActivity())
				.selectAllClock());
		clockAdapter = new ClockAdapter(getActivity(), listClock);
		lv_remind.setAdapter(clockAdapter);
		// For example, zero stored clocks hides the whole reminder block; one or more shows it.
		if (listClock.size() > 0) {
			ll_remind.setVisibility(View.VISIBLE);
		} else {
			ll_remind.setVisibility(View.GONE);
		}

		// 滚动到顶部
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		// The network check comes before any navigation, so offline taps on search, hospital or
		// department only show the error toast.
		if (!CommonUtil.checkNetState(getActivity())) {
			ToastUtil.showNetworkError(getActivity());
			return;
		}

		Intent it;
		switch (v.getId()) {
		case R.id.fragment_register_ll_search:
			it = new Intent(getActivity(), SearchActivity.class);
			startActivity(it);
			break;
		case R.id.home_hospital_img1:
			it = new Intent(getActivity(), HospitalAllActivity.class);
			startActivity(it);
			break;
		case R.id.home_dept_img1:
			it = new Intent(getActivity(), DeptAllActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private void initListener() {
		lv_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtil.checkNetState(getActivity())) {
					ToastUtil.showNetworkError(getActivity());
					return;
				}
				Intent it = new Intent(getActivity(), OrderDetailActivity.class);
				// position indexes listClock directly, which works because the adapter is backed
				// by the same list.
				it.putExtra("orderData",
						listClock.get(position).getOrderEntity());
				startActivity(it);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusEntities.OrderEvent orderEvent) {
		refreshClock();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusEntities.LoginEvent loginEvent) {
		// Messages other than "loginSucc" and "logout", such as "certification", leave the list
		// unchanged.
		if (loginEvent.getMsg().equals("loginSucc")) {
			refreshClock();
		} else if (loginEvent.getMsg().equals("logout")) {
			listClock.clear();
			clockAdapter.notifyDataSetChanged();
			ll_remind.setVisibility(View.GONE);
			// 取消所有闹钟提醒
			ClockOrderDao.getInstance(getActivity()).cancelAllClock();
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusEntities.ClockEvent clockEvent) {
		refreshClock();
	}
	
	/**
	 * Repeats the loading steps of initUI but notifies the existing adapter instead of creating a
	 * new one.
	 */
	private void refreshClock() {
		listClock.clear();
		listClock
				.addAll(ClockOrderDao.getInstance(getActivity())
						.selectAllClock());
		clockAdapter.notifyDataSetChanged();
		if (listClock.size() > 0) {
			ll_remind.setVisibility(View.VISIBLE);
		} else {
			ll_remind.setVisibility(View.GONE);
		}

		// 滚动到顶部
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the destroyed fragment stops receiving
		// events.
		EventBus.getDefault().unregister(this);
	}
}
