/*
 * Shows one hospital's summary and a two-column department picker for booking. onCreate builds the
 * views and list listeners, then loadData reads the hospital id from the launching intent and
 * sends two independent requests. One fills the name, info line and release-time text. The other
 * returns a flat department list, which loadDepts groups by first-level name into
 * lisHospitalMyDept. Tapping a group on the left swaps the right list to that group's second-level
 * entries, and tapping a right entry opens the doctor chooser with that entry's department id.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.HospitalDeptLeftAdapter;
import com.mellaren.miaoyi.adapter.HospitalDeptRightAdapter;
import com.mellaren.miaoyi.model.ChooseHospitalDeptEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptItemEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptsEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuahaoChooseHospitalDeptActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back = null;

	private TextView tv_hospitalName;
	private TextView tv_otherInfo;
	private TextView tv_releaseTime;
	private ImageView iv_attention;

	private ListView lv_category;
	private ListView lv_subcategory;

	private HospitalDeptLeftAdapter hospitalDeptLeftAdapter;
	private HospitalDeptRightAdapter hospitalDeptRightAdapter;

	/**
	 * Groups built by loadDepts, in the same order as the left list's rows, so the left click
	 * handler indexes it directly with the row position.
	 */
	private List<MyHospitalDeptsEntity> lisHospitalMyDept = new ArrayList<MyHospitalDeptsEntity>();
	/**
	 * Set once in loadDepts to the first group's entries, the right list's initial data.
	 */
	private List<MyHospitalDeptItemEntity> listHospitalDeptItem = new ArrayList<MyHospitalDeptItemEntity>();

	/**
	 * Stays -1 when the intent has no "hospital" extra; that value is still passed to both
	 * requests unchanged.
	 */
	private int hospitalId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guahao_choose_hospital_dept);
		initUI();
		initListener();

		// The Handler is bound to the current (UI) thread's looper, so loadData runs on that
		// thread 50 ms after the layout and listeners are in place.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 50L);
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		((TextView) findViewById(R.id.guahao_hospital_tv_chooseDept))
				.setTextColor(getResources().getColor(R.color.textcolor_normal));

		tv_hospitalName = (TextView) findViewById(R.id.tv_hospitalName);
		tv_otherInfo = (TextView) findViewById(R.id.tv_otherInfo);
		tv_releaseTime = (TextView) findViewById(R.id.tv_releaseTime);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		// Clicks here reach onClick, which acts only on the back button's id; this id falls
		// through to the default branch.
		iv_attention.setOnClickListener(this);

		lv_category = (ListView) findViewById(R.id.lv_hospitalDept_category);
		lv_subcategory = (ListView) findViewById(R.id.lv_hospitalDept_subcategory);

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

		lv_category
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Marks the row and redraws so the adapter can show it as selected, then
						// gives the right adapter that group's entries. setSelection(0) scrolls
						// the right list back to its top, so a long previous group doesn't leave
						// it scrolled down.
						hospitalDeptLeftAdapter.selectPosition(position);
						hospitalDeptLeftAdapter.notifyDataSetChanged();
						hospitalDeptRightAdapter
								.updateListView(lisHospitalMyDept.get(position)
										.getListLv2());
						lv_subcategory.setSelection(0);

					}
				});

		lv_subcategory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The department id comes from the right adapter's item at the tapped row,
						// which belongs to whichever group was last chosen on the left.
						Intent intent = new Intent(
								GuahaoChooseHospitalDeptActivity.this,
								GuahaoChooseDoctorActivity.class);
						intent.putExtra("intentSourceList",
								"fromHospital");
						intent.putExtra("deptId",
								((MyHospitalDeptItemEntity) hospitalDeptRightAdapter
										.getItem(position)).getDeptId());
						startActivity(intent);
					}
				});

	}

	private void loadData() {
		// Read here rather than in onCreate, so it is fetched only when the delayed load runs.
		hospitalId = getIntent().getIntExtra("hospital", -1);
		// Both requests are sent one after the other with no ordering between their responses;
		// each callback touches only its own views.
		WebService.getInstance().getHospitalDetail(hospitalId,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						HospitalEntity hospitalEntity = JSON.parseObject(
								response.toString(), HospitalEntity.class);
						tv_hospitalName.setText(hospitalEntity.getName());
						// Each present part is followed by two spaces. For example, level A,
						// insurance B and district C with a positive distance give "A医院  B  C  距离"
						// plus getDisString().
						String otherInfo = "";
						if (!TextUtils.isEmpty(hospitalEntity.getLevelString())) {
							otherInfo += hospitalEntity.getLevelString() + "医院  ";
						}
						if (!TextUtils.isEmpty(hospitalEntity
								.getInsuranceType())) {
							otherInfo += hospitalEntity.getInsuranceType()
									+ "  ";
						}
						if (!TextUtils.isEmpty(hospitalEntity.getDistrict()
								.getName())) {
							otherInfo += hospitalEntity.getDistrict().getName()
									+ "  ";
						}

						// A distance of zero or less switches the text source to getFormatDistance
						// instead of getDisString.
						if (hospitalEntity.getDistance() > 0) {
							otherInfo += "距离"
									+ hospitalEntity.getDisString();
						} else {
							otherInfo += "距离"
									+ hospitalEntity.getFormatDistance();
						}

						tv_otherInfo.setText(otherInfo);
						// An empty release time hides the line entirely; otherwise it reads "每天" +
						// time + "开始放号".
						if (TextUtils.isEmpty(hospitalEntity.getReleaseTime())) {
							tv_releaseTime.setVisibility(View.GONE);
						} else {
							tv_releaseTime.setVisibility(View.VISIBLE);
							tv_releaseTime.setText("每天"
									+ hospitalEntity.getReleaseTime() + "开始放号");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// On failure the header views keep whatever the layout gave them; only a
						// log entry and a toast are produced.
						LogUtils.logJSONObject(statusCode, errorResponse);
						ToastUtil
								.showNormalToast(
										GuahaoChooseHospitalDeptActivity.this,
										"请求失败，请稍后重试");
					}
				});
		WebService.getInstance().getHospitalDepts(hospitalId,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						List<ChooseHospitalDeptEntity> listDepts = JSON
								.parseArray(response.toString(),
										ChooseHospitalDeptEntity.class);
						// With an empty array loadDepts is not called, so neither list gets an
						// adapter and both stay blank.
						if (listDepts.size() > 0) {
							loadDepts(listDepts);
						} else {
							ToastUtil.showNormalToast(
									GuahaoChooseHospitalDeptActivity.this,
									"暂无科室信息");
						}
					}

					// The two onFailure overloads cover plain-text and JSON error bodies; both log
					// the status code and show the same toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.e("hospitalDeptsFail",
								statusCode + ", ");
						ToastUtil
								.showNormalToast(
										GuahaoChooseHospitalDeptActivity.this,
										"加载失败，请稍后再试");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("hospitalDeptsFail",
								statusCode + ", ");
						ToastUtil
								.showNormalToast(
										GuahaoChooseHospitalDeptActivity.this,
										"加载失败，请稍后再试");
					}
				});
	}

	private void loadDepts(List<ChooseHospitalDeptEntity> listDepts) {
		// The HashSet merges duplicate first-level names into one group. The groups therefore
		// follow the set's iteration order, not the order the server sent.
		HashSet<String> setLv1 = new HashSet<String>();
		for (int i = 0; i < listDepts.size(); i++) {
			ChooseHospitalDeptEntity hospitalDeptItemEntity = listDepts
					.get(i);
			setLv1.add(hospitalDeptItemEntity.getRawLv1Name());

		}
		Iterator<String> it = setLv1.iterator();
		while (it.hasNext()) {
			MyHospitalDeptsEntity myHospitalDeptsEntity = new MyHospitalDeptsEntity();
			myHospitalDeptsEntity.setLv1Name(it.next());
			lisHospitalMyDept.add(myHospitalDeptsEntity);

		}
		// Second pass: each entry is appended to the group whose name equals its raw first-level
		// name, and the loop breaks at the first match because group names are unique. For
		// example, (内科, 心内), (外科, 骨科), (内科, 消化) give two groups, with 内科 holding 心内 then 消化 in
		// input order.
		for (int i = 0; i < listDepts.size(); i++) {
			ChooseHospitalDeptEntity hospitalDeptItemEntity = listDepts
					.get(i);

			for (int j = 0; j < lisHospitalMyDept.size(); j++) {
				if (hospitalDeptItemEntity.getRawLv1Name().equals(
						lisHospitalMyDept.get(j).getLv1Name())) {
					MyHospitalDeptItemEntity myHospitalDeptItemEntity = new MyHospitalDeptItemEntity();
					myHospitalDeptItemEntity
							.setDeptId(hospitalDeptItemEntity.getId());
					myHospitalDeptItemEntity
							.setLv2Name(hospitalDeptItemEntity.getRawLv2Name());
					myHospitalDeptItemEntity
							.setDoctorsAvailable(hospitalDeptItemEntity
									.getDoctorsAvailable());
					myHospitalDeptItemEntity
							.setEarliestSourceDate(hospitalDeptItemEntity
									.getEarliestSourceDate());
					// Copies the id, second-level name, doctor availability and earliest source
					// date into the item the right adapter shows and the click handler reads.
					lisHospitalMyDept.get(j).getListLv2()
							.add(myHospitalDeptItemEntity);
					break;
				}
			}
		}

		hospitalDeptLeftAdapter = new HospitalDeptLeftAdapter(this,
				lisHospitalMyDept);
		lv_category.setAdapter(hospitalDeptLeftAdapter);
		// The caller only calls this with a non-empty list, so at least one group exists and index
		// 0 is valid.
		listHospitalDeptItem = lisHospitalMyDept.get(0).getListLv2();
		hospitalDeptRightAdapter = new HospitalDeptRightAdapter(this,
				listHospitalDeptItem);
		lv_subcategory.setAdapter(hospitalDeptRightAdapter);
	}

}
