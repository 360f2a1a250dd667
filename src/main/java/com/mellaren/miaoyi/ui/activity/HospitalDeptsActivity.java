/*
 * Builds a two-level department browser from the "hospital" and "hospitalDepts" intent extras.
 * loadData groups the flat department list by level-1 name into MyHospitalDeptsEntity groups, each
 * holding its level-2 items. The left list shows the groups and the right list shows the items of
 * the selected group, first group by default. Tapping a right item opens
 * HospitalDeptDetailActivity with that item under the "hospitalDept" extra. initUI must run before
 * loadData, which sets the title and both adapters that the click listeners use.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.HospitalDeptLeftAdapter;
import com.mellaren.miaoyi.adapter.HospitalDeptRightAdapter;
import com.mellaren.miaoyi.model.HospitalDeptsEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptItemEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptsEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HospitalDeptsActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back = null;
	private TextView tv_titel;
	private LinearLayout ll_done;
	private ListView lv_category = null;
	private ListView lv_subcategory = null;
	/**
	 * Holds one group per distinct level-1 name. The order comes from HashSet iteration, so it
	 * need not match the order of departments in the input.
	 */
	private List<MyHospitalDeptsEntity> lisHospitalMyDept = new ArrayList<MyHospitalDeptsEntity>();
	/**
	 * Stays empty if there are no groups; otherwise loadData replaces it with the first group's
	 * item list.
	 */
	private List<MyHospitalDeptItemEntity> listHospitalDeptItem = new ArrayList<MyHospitalDeptItemEntity>();
	private HospitalDeptLeftAdapter hospitalDeptLeftAdapter;
	private HospitalDeptRightAdapter hospitalDeptRightAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_depts);
		initUI();
		initListeners();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_titel = (TextView) findViewById(R.id.hospital_depts_tv_title);
		ll_done = (LinearLayout) findViewById(R.id.hospital_depts_ll_done);
		lv_category = (ListView) findViewById(R.id.hospital_depts_lv_category);
		lv_subcategory = (ListView) findViewById(R.id.hospital_depts_lv_subcategory);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// 返回监听
			finish();
			break;
		default:
			break;
		}
	}

	private void initListeners() {
		lv_category.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped group and swaps the right list to its items. The right list
				// then scrolls back to the top.
				hospitalDeptLeftAdapter.selectPosition(position);
				hospitalDeptLeftAdapter.notifyDataSetChanged();
				hospitalDeptRightAdapter.updateListView(lisHospitalMyDept.get(position).getListLv2());
				lv_subcategory.smoothScrollToPosition(0);
			}
		});
		lv_subcategory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HospitalDeptsActivity.this, HospitalDeptDetailActivity.class);
				// The key and type match what HospitalDeptDetailActivity.initUI reads back.
				intent.putExtra("hospitalDept", (MyHospitalDeptItemEntity) hospitalDeptRightAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		HospitalEntity hospitalEntity = (HospitalEntity) getIntent().getSerializableExtra("hospital");
		tv_titel.setText(hospitalEntity.getName());
		HospitalDeptsEntity hospitalDeptsEntity = (HospitalDeptsEntity) getIntent().getSerializableExtra("hospitalDepts");
		MyHospitalDeptsEntity myHospitalDeptsEntity = null;
		// The set removes repeated names. Departments named A, B, A give two groups.
		HashSet<String> set = new HashSet<String>();
		int i;
		for (i = 0; i < hospitalDeptsEntity.getDepartments().size(); i++) {
			HospitalDeptsEntity.HospitalDeptItemEntity hospitalDeptItemEntity = hospitalDeptsEntity.getDepartments().get(i);
			set.add(hospitalDeptItemEntity.getRawLv1Name());
		}
		for (Iterator<String> it=set.iterator();it.hasNext();) {
			myHospitalDeptsEntity = new MyHospitalDeptsEntity();
			myHospitalDeptsEntity.setLv1Name(it.next());
			lisHospitalMyDept.add(myHospitalDeptsEntity);
        	}
		// Second pass: each department is added to the group with the same level-1 name. The inner
		// loop breaks on the first match, since names are unique. For input A/x, B/y, A/z, the
		// groups become A:[x, z] and B:[y], keeping input order within a group.
		for (i = 0; i < hospitalDeptsEntity.getDepartments().size(); i++) {
			HospitalDeptsEntity.HospitalDeptItemEntity hospitalDeptItemEntity = hospitalDeptsEntity.getDepartments().get(i);
			for (int k = 0; k < lisHospitalMyDept.size(); k++) {
				if (hospitalDeptItemEntity.getRawLv1Name().equals(lisHospitalMyDept.get(k).getLv1Name())) {
					MyHospitalDeptItemEntity myHospitalDeptItemEntity = new MyHospitalDeptItemEntity();
					// Copies only the id, level-2 name, doctor availability and earliest source
					// date that the detail screen and right list need.
					myHospitalDeptItemEntity.setDeptId(hospitalDeptItemEntity.getId());
					myHospitalDeptItemEntity.setLv2Name(hospitalDeptItemEntity.getRawLv2Name());
					myHospitalDeptItemEntity.setDoctorsAvailable(hospitalDeptItemEntity.getDoctorsAvailable());
					myHospitalDeptItemEntity.setEarliestSourceDate(hospitalDeptItemEntity.getEarliestSourceDate());
					lisHospitalMyDept.get(k).getListLv2().add(myHospitalDeptItemEntity);
					break;
				}
			}
		}
		hospitalDeptLeftAdapter = new HospitalDeptLeftAdapter(this, lisHospitalMyDept);
		lv_category.setAdapter(hospitalDeptLeftAdapter);
		// 没有科室时保持右侧列表为空
		if (!lisHospitalMyDept.isEmpty()) {
			listHospitalDeptItem = lisHospitalMyDept.get(0).getListLv2();
		}
		// The right adapter starts on the first group's list; later left taps replace its data
		// through updateListView.
		hospitalDeptRightAdapter = new HospitalDeptRightAdapter(this, listHospitalDeptItem);
		lv_subcategory.setAdapter(hospitalDeptRightAdapter);
	}
}
