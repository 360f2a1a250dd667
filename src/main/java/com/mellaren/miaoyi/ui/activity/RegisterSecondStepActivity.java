/*
 * Second registration step: the user enters the SMS code and a password, accepts the service
 * terms, and the account is created. onCreate first reads the phone passed in the "phone" extra in
 * initUI(), then sends a code right away, so sendVerifyCode() relies on phoneNum already being
 * set. Each send starts a 99-second countdown on the "send code" text view. On success the
 * returned user is stored, login and register events are posted, and RegisterSuccActivity is
 * shown.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/** 
 * PackageName com.mellaren.miaoyi.ui.activity
 * Project : MiaoYi
 * ClassName : RegisterSecondStepActivity
 * Description : 注册，输入验证码及设置密码页面
 */
public class RegisterSecondStepActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back = null;
	private EditText et_verifyCode = null;
	private TextView tv_getVerifyCode = null;
	private EditText et_pwd = null;
	private CheckBox cb_service = null;
	private TextView tv_service = null;
	private Button btn_register = null;
	private String phoneNum = "";//注册的手机号码
	private MyCountDownTimer myCountTimer = null;//发送验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second_step);
		initUI();
		sendVerifyCode();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		et_verifyCode = (EditText) findViewById(R.id.register_two_et_verifyCode);
		tv_getVerifyCode = (TextView) findViewById(R.id.register_two_sendVerifyCode);
		tv_getVerifyCode.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.register_two_et_pwd);
		cb_service = (CheckBox) findViewById(R.id.register_two_cb_service);
		tv_service = (TextView) findViewById(R.id.register_two_tv_service);
		tv_service.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.register_two_btn_register);
		btn_register.setOnClickListener(this);
		
		// Filled from the first step's intent. If the extra is missing, this is null.
		phoneNum = getIntent().getStringExtra("phone");
	}

	@Override
	public void onClick(View v) {
		// Back and the terms link return before the network check, so both work offline. Register
		// and resend need a connection.
		if(v.getId() == R.id.img_back){
			finish();
			return;
		}else if(v.getId() == R.id.register_two_tv_service){//服务协议
			UIUtil.goToWebActivity(RegisterSecondStepActivity.this, "http://api.service-terms.example/service.html");
			return;
		}

		if(!CommonUtil.checkNetState(this)){
			ToastUtil.showNetworkErrorInCenter(this);
			return;
		}
		switch (v.getId()) {
		case R.id.register_two_btn_register:
			doRegister();
			break;
		case R.id.register_two_sendVerifyCode:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	private void doRegister(){
		String verifyCode = et_verifyCode.getText().toString().trim();
		if(TextUtils.isEmpty(verifyCode)){
			ToastUtil.showToastCloseKeyboard(this, getString(R.string.verifycode_warn), et_verifyCode, -1);
		}else{
			final String pwd = et_pwd.getText().toString().trim();
			// Fails when the password is empty or when CommonUtil.isPwdLegal rejects it.
			if(TextUtils.isEmpty(pwd) | !CommonUtil.isPwdLegal(pwd)){
				ToastUtil.showToastCloseKeyboard(this, getString(R.string.pwd_warn), et_pwd, -1);
			}else if(!cb_service.isChecked()){
				ToastUtil.showToastInCenter(this, getString(R.string.register_service_warn));
			}else{
				final Dialog loadDialog = UIUtil.showLoadingDialog(RegisterSecondStepActivity.this, "注册中");
				WebService.getInstance().postRegister(RegisterSecondStepActivity.this,
						phoneNum, pwd, verifyCode, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LogUtils.d("registerSucc", response.toString());
						loadDialog.dismiss();
						ToastUtil.showNormalToast(RegisterSecondStepActivity.this, "注册成功");
						// Registration is reported to UmengUtil together with the phone number.
						UmengUtil.registerAnalysis(RegisterSecondStepActivity.this, phoneNum);
						UserEntity userEntity = JSON.parseObject(response.toString(), UserEntity.class);
						userEntity.setPhone(phoneNum);//响应返回的实体数据中没有设置phone，这里保存userEntity时先置
						SharedPrefUtil.clearUserInfo();//清除旧的用户信息
						SharedPrefUtil.saveUserInfo(userEntity);
						// LoginEvent tells listeners that a user is logged in. RegisterEvent makes
						// RegisterFirstStepActivity close itself, so Back does not return to the
						// registration pages.
						EventBus.getDefault().post(new EventBusEntities.LoginEvent("loginSucc"));
						EventBus.getDefault().post(new EventBusEntities.RegisterEvent("registerSucc"));
						// This page closes before the success page opens, so the success page
						// takes its place in the back stack.
						finish();
						startActivity(new Intent(RegisterSecondStepActivity.this, 
								RegisterSuccActivity.class));
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads show the same message, whether the body is a
						// string or JSON.
						LogUtils.e("registerFail", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(RegisterSecondStepActivity.this, 
								"注册失败，请检查验证码是否正确");
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("registerFail", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(RegisterSecondStepActivity.this, 
								"注册失败，请检查验证码是否正确");
					}
				});
			}
		}
	}
	
	/** 发送验证码 */
	private void sendVerifyCode(){
		//开始倒计时
		myCountTimer = new MyCountDownTimer(99*1000L, 1000L, tv_getVerifyCode);
		// The countdown starts before the request and whatever its result: 99 * 1000 = 99000 ms
		// with 1000 ms ticks. A failed send is then passed to MyCountDownTimer along with the
		// timer and the text view.
		myCountTimer.start();
		WebService.getInstance().postSendVerifyCode(RegisterSecondStepActivity.this, 
				phoneNum, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				LogUtils.d("sendVerifyCodeSucc", phoneNum + ", " + statusCode + ", ");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.e("sendVerifyCodeFail", statusCode + ", ");
				myCountTimer.sendVerifyCodeFailString(myCountTimer, 
						RegisterSecondStepActivity.this, tv_getVerifyCode, responseString);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("sendVerifyCodeFail", statusCode + ", ");
				myCountTimer.sendVerifyCodeFailJsonObject(myCountTimer, 
						RegisterSecondStepActivity.this, tv_getVerifyCode, errorResponse);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the running countdown when the page is destroyed.
		if(myCountTimer != null){
			myCountTimer.cancel();
		}
	}
}
