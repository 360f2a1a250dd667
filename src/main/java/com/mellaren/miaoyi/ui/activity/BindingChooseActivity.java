/*
 * Offers three ways to bind a patient to an external source type: a one-tap bind through the web
 * service, or opening BindingActivity for a new account or for an existing one. loadData reads the
 * patient and source type from the intent, and every click handler shares them. The one-tap row
 * appears only for qualifying profiles and is enabled only when the logged-in user's own patient
 * already holds this source's code. A successful one-tap bind updates the cached patient list,
 * posts a BindingEvent and closes the screen. The screen also closes on any BindingEvent it
 * receives while registered.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindingChooseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back = null;
	private TextView tv_title;
	private RelativeLayout rl_easy;
	private TextView tv_easyTipLeftTop;
	private TextView tv_easyTip;
	private RelativeLayout rl_new;
	private RelativeLayout rl_haveCount;
	private PatientEntity patientEntity;
	private ConfigEntity.SourceTypeEntity sourceTypeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_choose);
		// Registered before loadData so that a BindingEvent can close this screen. The unregister
		// in onDestroy must stay paired with this call, or the bus keeps a reference to a
		// destroyed activity.
		EventBus.getDefault().register(BindingChooseActivity.this);
		initUI();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.binding_info_tv_title);
		rl_easy = (RelativeLayout) findViewById(R.id.binding_choose_rl_easy);
		rl_easy.setOnClickListener(this);
		tv_easyTipLeftTop = (TextView) findViewById(R.id.binding_choose_tv_easy_tip_lefttop);
		tv_easyTip = (TextView) findViewById(R.id.binding_choose_tv_easy_tip);
		rl_new = (RelativeLayout) findViewById(R.id.binding_choose_rl_new);
		rl_new.setOnClickListener(this);
		rl_haveCount = (RelativeLayout) findViewById(R.id.binding_choose_rl_haveCount);
		rl_haveCount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.binding_choose_rl_easy:
			// 一键绑定
			doeEasyBind();
			break;
		case R.id.binding_choose_rl_new:
			Intent intent = new Intent(BindingChooseActivity.this, BindingActivity.class);
			// The two BindingActivity rows differ only in this flag value, 3001 here and 3002
			// below; both send the same patient and source extras.
			intent.setFlags(3001);
			intent.putExtra("patient", patientEntity);
			intent.putExtra("sourceDate", sourceTypeEntity);
			startActivity(intent);
			break;
		case R.id.binding_choose_rl_haveCount:
			Intent intent2 = new Intent(BindingChooseActivity.this, BindingActivity.class);
			intent2.setFlags(3002);
			intent2.putExtra("patient", patientEntity);
			intent2.putExtra("sourceDate", sourceTypeEntity);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// Requires the choosePatient and source extras; the title, the row logic and every click
		// path dereference them.
		patientEntity = (PatientEntity) getIntent().getSerializableExtra("choosePatient");
		sourceTypeEntity = (ConfigEntity.SourceTypeEntity) getIntent().getSerializableExtra("source");
		tv_title.setText("绑定" + sourceTypeEntity.getCaption());
		// 新增用户且可以绑定时，显示
		if ((patientEntity.getProfileType() != 1) && sourceTypeEntity.isAddPatient()) {
			rl_easy.setVisibility(View.VISIBLE);
			// The row is enabled only if the logged-in user's own patient already lists this
			// source code. Otherwise it stays visible but greyed and unclickable, and the tip
			// names that patient and the source caption.
			if (SharedPrefUtil.getUserInfo().getPatient().getBoundSourceTypes().contains(sourceTypeEntity.getCode())) {
				rl_easy.setClickable(true);
				rl_easy.setBackgroundResource(R.drawable.list_item_selector);
			} else {
				rl_easy.setClickable(false);
				rl_easy.setBackgroundColor(getResources().getColor(R.color.system_bgcolor_pressed));
				tv_easyTipLeftTop.setTextColor(getResources().getColor(R.color.textcolor_gray));
				tv_easyTip.setText("请先绑定" + SharedPrefUtil.getUserInfo().getPatient().getRealName() + "的" + sourceTypeEntity.getCaption() + "账号");
			}
		} else {
			rl_easy.setVisibility(View.GONE);
		}

	}

	private void doeEasyBind() {
		// Each of the four callbacks below dismisses this dialog, so success and failure both
		// clear it.
		final Dialog loadDialog = UIUtil.showLoadingDialog(BindingChooseActivity.this, "绑定中");
		WebService.getInstance().postEasyBind(patientEntity.getId(), sourceTypeEntity.getCode(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.e("easyBindSucc", statusCode + ", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(BindingChooseActivity.this, "绑定成功!");
				List<PatientEntity> listPatient = SharedPrefUtil.getPatients();
				// Adds the source code to the cached copy of the matching patient, saves the whole
				// list and stops at the first match. If no cached patient has this id, nothing is
				// saved.
				for (PatientEntity patientItem : listPatient) {
					if (patientItem.getId() == patientEntity.getId()) {
						patientItem.getBoundSourceTypes().add(sourceTypeEntity.getCode());
						SharedPrefUtil.savePatients(listPatient);
						break;
					}
				}
				// This activity's own onEventMainThread also receives the event and calls finish.
				EventBus.getDefault().post(new EventBusEntities.BindingEvent(sourceTypeEntity.getCode()));
				finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtils.e("easyBindSuccS", statusCode + ", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(BindingChooseActivity.this, "绑定成功!");
				List<PatientEntity> listPatient = SharedPrefUtil.getPatients();
				for (PatientEntity patientItem : listPatient) {
					if (patientItem.getId() == patientEntity.getId()) {
						patientItem.getBoundSourceTypes().add(sourceTypeEntity.getCode());
						SharedPrefUtil.savePatients(listPatient);
						break;
					}
				}
				EventBus.getDefault().post(new EventBusEntities.BindingEvent(sourceTypeEntity.getCode()));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.logJSONObject(statusCode, errorResponse);
				loadDialog.dismiss();
				// ErrorUtil builds the message from a JSON error body; a string body (below) gets
				// a fixed retry message instead.
				ErrorUtil.showErrorToast(BindingChooseActivity.this, errorResponse, ToastUtil.BOTTOM);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.logJSONString(statusCode, responseString);
				loadDialog.dismiss();
				ToastUtil.showNormalToast(BindingChooseActivity.this, "绑定失败，请稍后重试");
			}

		});

	}

	// eventbus method

	public void onEventMainThread(EventBusEntities.BindingEvent bindingEvent) {
		// Closes this chooser on any BindingEvent posted while it is registered, whatever source
		// code the event carries.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(BindingChooseActivity.this);
	}

}
