/*
 * Shows one patient, passed in the intent under "choosePatient", with name, phone and ID card in a
 * list header and one row per configured source type below it. Each row is shown as bound or
 * unbound from the patient's bound codes. Tapping a bound row opens BindingInfoActivity once a
 * network check passes; tapping an unbound row opens BindingChooseActivity. Both get the patient
 * and the source. The activity stays registered with EventBus from onCreate to onDestroy, so a
 * BindingEvent adds a code and redraws the rows.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.BoundSourceAdapter;
import com.mellaren.miaoyi.model.ConfigEntity.SourceTypeEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊人信息界面，显示基本信息及已绑定的源站
 */

public class UserinfoActivity extends BaseActivity implements OnClickListener{
	private ImageView iv_back = null;
	private TextView tv_name,tv_phone,tv_idcard;
	private ListView lv_boundSource;
	/**
	 * Replaced in loadData by the patient's bound list; click handling and the adapter then test
	 * membership by source code string.
	 */
	private List<String> listBinded = new ArrayList<String>();
	/**
	 * Filled once in loadData from the stored config; because of the header, list position p maps
	 * to index p-1 here.
	 */
	private List<SourceTypeEntity> listSource = new ArrayList<SourceTypeEntity>();
	private BoundSourceAdapter myBindAdapter;
	private PatientEntity patientEntity;//当前编辑就诊人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Registered before any binding screen can be opened, so a BindingEvent posted there
		// reaches onEventMainThread.
		EventBus.getDefault().register(this);
		initUI();
		initListener();
		loadData();
	}
	
	private void initUI(){
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		lv_boundSource = (ListView) findViewById(R.id.userinfo_lv_boundsource);
		View header = LayoutInflater.from(this).inflate(R.layout.header_userinfo_listview_boundsource, null);
		tv_name = (TextView) header.findViewById(R.id.userinfo_tv_name);
		tv_phone = (TextView) header.findViewById(R.id.userinfo_tv_phone);
		tv_idcard = (TextView) header.findViewById(R.id.userinfo_tv_idcard);
		// The header becomes position 0, and it is added before loadData calls setAdapter, which
		// older platform versions require.
		lv_boundSource.addHeaderView(header);
	}
	
	private void initListener(){
		lv_boundSource.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so a tap on it does nothing.
				if(position == 0){//排除header
					
				} else {
					// For example, a tap on position 3 reads listSource index 2.
					SourceTypeEntity sourceTypeEntity = listSource.get(position-1);
					LogUtils.d("source",sourceTypeEntity.getCode());
					if(listBinded.contains(sourceTypeEntity.getCode())){
						// Only the bound branch checks the network; the unbound branch opens its
						// screen without a check.
						if(!CommonUtil.checkNetState(UserinfoActivity.this)){
							ToastUtil.showNetworkError(UserinfoActivity.this);
						} else {
							Intent intent = new Intent(UserinfoActivity.this,BindingInfoActivity.class);
							intent.putExtra("choosePatient",patientEntity);
							intent.putExtra("boundInfo",sourceTypeEntity);
							startActivity(intent);
						}
						
					} else {
						Intent intent = new Intent(UserinfoActivity.this,BindingChooseActivity.class);
			  			intent.putExtra("choosePatient",patientEntity);
			  			intent.putExtra("source",sourceTypeEntity);
			  			startActivity(intent);
					}
				}
			}
		});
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
	
	private void loadData(){
		// The caller must put this extra, because the setText calls below read from it directly.
		patientEntity = (PatientEntity) getIntent().getSerializableExtra("choosePatient");
		tv_name.setText(patientEntity.getRealName());
		tv_phone.setText(patientEntity.getPhone());
		tv_idcard.setText(patientEntity.getIdCard());
		listBinded = patientEntity.getBoundSourceTypes();
		// The rows are appended to the field list, and loadData runs once per onCreate.
		listSource.addAll(SharedPrefUtil.getConfigInfo().getSourceTypes());
		myBindAdapter = new BoundSourceAdapter(this,listSource, listBinded);
		lv_boundSource.setAdapter(myBindAdapter);
	}
	
	
	/**
	 * EventBus calls this on the main thread, so adapter changes are allowed here. The message is
	 * a source code, and a duplicate code is simply added again while contains stays true.
	 */
	public void onEventMainThread(EventBusEntities.BindingEvent event){
		String bindName = event.getMsg();
		listBinded.add(bindName);
		// The list is handed back before the redraw, so the adapter marks the newly bound row.
		myBindAdapter.setListBinded(listBinded);
		myBindAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
