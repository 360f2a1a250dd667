/*
 * Lists the stored patients so the user can pick one for a booking, passing the chosen patient
 * back as the activity result when it is already bound to the booking's source type. An unbound
 * patient is sent to BindingChooseActivity with the matching config source type instead. loadData
 * rebuilds the list and adapter from SharedPrefUtil, and runs again on patient-update and binding
 * events received while the activity is registered on EventBus.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.PatientAdapter;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.service.WebServiceHelper;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择就诊人界面
 */
public class PatientActivity extends BaseActivity implements View.OnClickListener{

	private ListView lv_patients;
	private Button btn_addPatient;
	private PatientAdapter patientAdapter;
	private ImageView iv_back=null;
	/**
	 * Replaced, not filled, by loadData; tapped item positions index into it.
	 */
	private List<PatientEntity> listPatients = new ArrayList<PatientEntity>();
	/**
	 * Read in loadData from the "choosePatient" extra; its source type decides whether a tapped
	 * patient counts as bound.
	 */
	private SourceEntity sourceEntity=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patients);
		EventBus.getDefault().register(this);
		initUI();
		initListener();
		loadData();
	}

	
	private void initUI() {
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		lv_patients = (ListView) findViewById(R.id.patient_lv_patients);
		// The add button sits in a list footer, so it scrolls with the patients.
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_add_patient, null);
		btn_addPatient = (Button) footer.findViewById(R.id.patient_btn_addpatient);
		btn_addPatient.setOnClickListener(this);
		lv_patients.addFooterView(footer);
		// Asks WebServiceHelper to update patients each time the screen is built.
		WebServiceHelper.updatePatients();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_btn_addpatient:
			Intent intent=new Intent(this, PatientAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initListener() {
		lv_patients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PatientEntity choosePatient = listPatients.get(position);
				// Bound patients return at once; unbound ones go to binding first.
				if(!choosePatient.isSourceBinded(sourceEntity.getSourceType())){
					Intent intent=new Intent(PatientActivity.this, BindingChooseActivity.class);
					intent.putExtra("choosePatient", choosePatient);
					// Attaches the first config source type whose code equals the booking's; with
					// no match, no "source" extra is added.
					for(ConfigEntity.SourceTypeEntity sourceTypeEntity:SharedPrefUtil.getConfigInfo().getSourceTypes()){
						if(sourceTypeEntity.getCode().equals(sourceEntity.getSourceType())){
							intent.putExtra("source", sourceTypeEntity);
							break;
						}
					}
					startActivity(intent);
				}else {//点击item,选中的PatientEntity需要传到上层activity
					// The result carries the patient under "choosePatient" with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("choosePatient", choosePatient);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void loadData() {
		sourceEntity=(SourceEntity) getIntent().getSerializableExtra("choosePatient");
		listPatients.clear();
		listPatients = SharedPrefUtil.getPatients();
		// The adapter also gets sourceEntity along with the fresh list.
		patientAdapter = new PatientAdapter(this, listPatients,sourceEntity);
		lv_patients.setAdapter(patientAdapter);
	
		// The add button hides once the stored patients reach the config maximum, e.g. 5 of 5,
		// and shows otherwise, also without config.
		if(SharedPrefUtil.getConfigInfo()!=null&&SharedPrefUtil.getPatients().size()>=SharedPrefUtil.getConfigInfo().getMaxPatient()){
			btn_addPatient.setVisibility(View.GONE);
		}else {
			btn_addPatient.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads only for "patientUpdate" messages, while any BindingEvent reloads unconditionally.
	 */
	public void onEventMainThread(EventBusEntities.PatientEvent event) {
		if(event.getMsg().equals("patientUpdate"))
			loadData();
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
