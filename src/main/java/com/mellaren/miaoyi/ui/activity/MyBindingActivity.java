/*
 * Lists every source type from the cached config for the patient passed in the intent, marking the
 * ones already bound. A row tap or the adapter's "to bind" callback opens BindingChooseActivity
 * with the patient and the chosen source. The "bound" callback first requests that binding's info
 * and only opens BindingInfoActivity on success. The activity registers with EventBus for its
 * lifetime, and each BindingEvent appends a name to the bound list and redraws the rows.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.MyBindAdapter;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的绑定界面
 */
public class MyBindingActivity extends BaseActivity implements View.OnClickListener,
		MyBindAdapter.OnBindClickListener {

	private ImageView iv_back = null;
	private TextView tv_title;
	private ListView lv_sourceType;
	
	/**
	 * Row positions in the adapter match indexes in this list, which is why click positions are
	 * used directly to pick the source entity.
	 */
	private List<ConfigEntity.SourceTypeEntity> listSource = new ArrayList<>();
	/**
	 * Replaced in loadData by the patient's bound list and then shared with the adapter; events
	 * append to it.
	 */
	private List<String> listBinded = new ArrayList<>();
	private MyBindAdapter myBindAdapter;
	private PatientEntity patientEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_binding);
		// Registered before any view setup so BindingEvents are received while this screen exists;
		// paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		initUI();
		initListeners();
		// Order matters: loadData writes to tv_title and lv_sourceType, which initUI must have
		// found first.
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.my_bind_title);
		lv_sourceType = (ListView) findViewById(R.id.my_bind_lv_sourceType);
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
		
		
		lv_sourceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyBindingActivity.this,BindingChooseActivity.class);
				intent.putExtra("choosePatient", patientEntity);
				// Row click and the "to bind" callback open the same screen with the same extras.
				// The "source" key must match what BindingChooseActivity reads.
				intent.putExtra("source", listSource.get(position));
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		// The "patient" extra is required; its real name forms the title and its id is sent in
		// bound-info requests.
		patientEntity = (PatientEntity) getIntent().getSerializableExtra("patient");
		tv_title.setText(patientEntity.getRealName() + "的号源");
		listBinded = patientEntity.getBoundSourceTypes();
		
		// Appended to the list the adapter is built with just below, so the rows show the config's
		// source types in their stored order.
		listSource.addAll(SharedPrefUtil.getConfigInfo().getSourceTypes());
		myBindAdapter = new MyBindAdapter(MyBindingActivity.this,
				listSource, listBinded, MyBindingActivity.this);
		lv_sourceType.setAdapter(myBindAdapter);
	}

	@Override
	public void onToBindClicked(View v, int position) {
		Intent intent = new Intent(MyBindingActivity.this,BindingChooseActivity.class);
		intent.putExtra("choosePatient", patientEntity);
		intent.putExtra("source", listSource.get(position));
		startActivity(intent);
	}

	@Override
	public void onBindedClicked(View v, final int position) {
		// Without a network no request or dialog is made; only a network-error toast is shown.
		if (CommonUtil.checkNetState(this)) {
			final Dialog loadDialog = UIUtil.showLoadingDialog(this, null);
			// Requests info for this patient and the clicked source's code; each of the three
			// callbacks dismisses the loading dialog.
			WebService.getInstance().getBindedInfo(patientEntity.getId(),listSource.get(position).getCode(), new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					LogUtils.d("bindedInfoSucc", statusCode + ", " +response.toString() + ", " + patientEntity.getId());
					loadDialog.dismiss();
					// The response is only logged; the info screen receives the source entity, not
					// the response body.
					Intent intent = new Intent(MyBindingActivity.this,BindingInfoActivity.class);
					intent.putExtra("choosePatient", patientEntity);
					intent.putExtra("boundInfo", listSource.get(position));
					startActivity(intent);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("bindedInfoFail", statusCode + ", " );
					loadDialog.dismiss();
					ToastUtil.showNormalToast(MyBindingActivity.this, "请求失败，请稍后重试");
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("bindedInfoFail", statusCode + ", " );
					loadDialog.dismiss();
					ToastUtil.showNormalToast(MyBindingActivity.this, "请求失败，请稍后重试");
				}
			});
		}else{
			ToastUtil.showNetworkError(this);
		}
	}

	/**
	 * EventBus calls methods with this name on the main thread, so the adapter can be updated here
	 * directly.
	 */
	public void onEventMainThread(EventBusEntities.BindingEvent bindingEvent) {
		String bindName = bindingEvent.getMsg();
		// The event message is treated as a bound source name; an identical name sent twice is
		// appended twice.
		listBinded.add(bindName);
		myBindAdapter.setListBinded(listBinded);
		myBindAdapter.notifyDataSetChanged();
        
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
