/*
 * First registration step: the user enters a phone number, and the page asks the server whether
 * that number is still free to register. A number that fails the local check or has no network
 * connection stops before any request is sent. A free number opens RegisterSecondStepActivity with
 * the phone passed in the extra "phone". This page stays registered on EventBus from onCreate to
 * onDestroy. When a RegisterEvent with "registerSucc" arrives, it closes itself with RESULT_OK.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/** 
 * PackageName com.mellaren.miaoyi.ui.activity
 * Project : MiaoYi
 * ClassName : RegisterFirstStepActivity
 * Description : 注册第一步activity,填写手机号
 */
public class RegisterFirstStepActivity extends BaseActivity {
	private ImageView iv_back = null;
	private EditText et_phone = null;
	private Button btn_next = null;
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first_step);
		// Registered before the second step can start, so the RegisterEvent posted there reaches
		// onEventMainThread below. Removed again in onDestroy.
		EventBus.getDefault().register(this);
		initUI();
		initListener();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		et_phone = (EditText) findViewById(R.id.fragment_register_et_phone);
		btn_next = (Button) findViewById(R.id.fragment_register_btn_next);
	}
	
	private void initListener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone) || !CommonUtil.isPhoneNumberRight(phone)){
					ToastUtil.showToastCloseKeyboard(RegisterFirstStepActivity.this, 
							getString(R.string.phonenum_illegal), et_phone, -1);
					// Returning here skips the network check and the request when the number is
					// invalid.
					return;
				}
				if(CommonUtil.checkNetState(RegisterFirstStepActivity.this)){
					checkIsRegister(phone);
				}else{
					ToastUtil.showNetworkErrorInCenter(RegisterFirstStepActivity.this);
				}
			}
		});
	}
	
	/**
	 * 检查手机号是否已注册
	 * @param phone 待检查的手机号
	 */
	private void checkIsRegister(final String phone){
		final Dialog loadDialog = UIUtil.showLoadingDialog(RegisterFirstStepActivity.this, "验证中");
		WebService.getInstance().getCheckPhone(phone, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LogUtils.d("checkPhoneSucc", response.toString());
				loadDialog.dismiss();
				// optBoolean gives false when the key is missing, so such a response is treated as
				// a number that is already registered.
				boolean available = response.optBoolean("available");
				if(available){
					Intent intent = new Intent(RegisterFirstStepActivity.this, 
							RegisterSecondStepActivity.class);
					// RegisterSecondStepActivity reads this key with getStringExtra("phone").
					intent.putExtra("phone", phone);
					startActivity(intent);
				}else{
					ToastUtil.showNormalToast(RegisterFirstStepActivity.this, "该手机号已注册，可直接登录");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				loadDialog.dismiss();
				ToastUtil.showToastInCenter(RegisterFirstStepActivity.this, "请求失败，请检查手机号");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loadDialog.dismiss();
				ToastUtil.showToastInCenter(RegisterFirstStepActivity.this, "请求失败，请检查手机号");
			}
		});
	}
	
	/** 注册成功后关闭本页面 */
	public void onEventMainThread(EventBusEntities.RegisterEvent event){
		// Any other message on a RegisterEvent is ignored.
		if(event.getMsg().equals("registerSucc")){
			// Returns RESULT_OK to a caller that started this page for a result, then removes it
			// from the back stack.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
