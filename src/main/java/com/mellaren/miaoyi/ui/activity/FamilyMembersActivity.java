/*
 * Lists the family members stored through SharedPrefUtil, leaving out the first stored patient,
 * with an add button as the list footer. onCreate registers with EventBus, builds the views and
 * asks WebServiceHelper to update the patients, then loadData fills the list from local storage.
 * loadData runs again whenever a PatientEvent with message "patientUpdate" or any BindingEvent
 * arrives on the main thread, and onDestroy unregisters. Tapping a row opens UserinfoActivity with
 * that patient, and the footer button opens PatientAddActivity.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.FamilyMemberAdapter;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebServiceHelper;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FamilyMembersActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_patients;
	private Button btn_addPatient;
	private ImageView iv_back = null;
	private FamilyMemberAdapter patientAdapter;
	/**
	 * Shared by loadData and the item click listener; it is cleared and refilled in place on every
	 * reload.
	 */
	private List<PatientEntity> listPatients = new ArrayList<PatientEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member);
		// Paired with unregister in onDestroy; while registered, the two onEventMainThread methods
		// receive events on the main thread.
		EventBus.getDefault().register(this);
		initUI();
		initListener();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		lv_patients = (ListView) findViewById(R.id.patient_lv_patients);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.footer_add_patient, null);
		btn_addPatient = (Button) footer
				.findViewById(R.id.patient_btn_addpatient);
		btn_addPatient.setText(getString(R.string.patient_add_footer));
		btn_addPatient.setOnClickListener(this);
		// The footer is added here, before loadData calls setAdapter; on older Android versions,
		// adding a footer after setAdapter throws.
		lv_patients.addFooterView(footer);
		WebServiceHelper.updatePatients();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_btn_addpatient:
			startActivity(new Intent(FamilyMembersActivity.this,
					PatientAddActivity.class));
			break;
		case R.id.img_back:
			finish();
		}
	}

	private void initListener() {
		lv_patients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// No header is added, so position indexes listPatients directly.
				Intent intent = new Intent(FamilyMembersActivity.this,
						UserinfoActivity.class);
				intent.putExtra("choosePatient", listPatients
						.get(position));
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		listPatients.clear();
		listPatients.addAll(SharedPrefUtil.getPatients());
		// Drops the first stored patient; the remaining ones become list rows.
		listPatients.remove(0);
		// A new adapter is built on each reload over the same list object.
		patientAdapter = new FamilyMemberAdapter(this, listPatients);
		lv_patients.setAdapter(patientAdapter);
		// The count includes the dropped first entry. For example, with max 5 and 5 stored, 4 rows
		// show and the add button is hidden; below the maximum it shows again.
		if (SharedPrefUtil.getConfigInfo() != null
				&& SharedPrefUtil.getPatients().size() >= SharedPrefUtil
						.getConfigInfo().getMaxPatient()) {
			btn_addPatient.setVisibility(View.GONE);
		} else {
			btn_addPatient.setVisibility(View.VISIBLE);
		}
	}

	public void onEventMainThread(EventBusEntities.PatientEvent event) {
		// PatientEvents with any other message are ignored.
		if (event.getMsg().equals("patientUpdate")) {
			loadData();
		}
	}

	public void onEventMainThread(EventBusEntities.BindingEvent bindingEvent) {
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
