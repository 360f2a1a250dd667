/*
 * Runs the second registration step for the phoneNum set by the host. It sends a verification code
 * as soon as its view is created, then collects the code, a password and the terms checkbox and
 * posts the registration. On success it replaces the stored user info, posts LoginEvent and then
 * RegisterEvent, finishes the host activity and opens RegisterSuccActivity. setPhoneNum must be
 * called before onCreateView, because sendVerifyCode runs there and reads phoneNum.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities.LoginEvent;
import com.mellaren.miaoyi.model.EventBusEntities.RegisterEvent;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.activity.RegisterSuccActivity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFragmentTwo extends BaseFragment implements OnClickListener {
	private EditText et_verifyCode = null;
	private TextView tv_getVerifyCode = null;
	private EditText et_pwd = null;
	private CheckBox cb_service = null;
	private TextView tv_service = null;
	private Button btn_register = null;

	/**
	 * Stays empty until setPhoneNum is called; it is used for both the code request and the
	 * registration.
	 */
	private String phoneNum = "";
	private MyCountDownTimer myCountTimer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_two, container, false);

		initUI(view);
		initListener();
		// The first code is sent when the view is created, without the network check that the
		// resend button goes through.
		sendVerifyCode();

		return view;
	}

	private void initUI(View view) {
		et_verifyCode = (EditText) view.findViewById(R.id.register_two_et_verifyCode);
		tv_getVerifyCode = (TextView) view.findViewById(R.id.register_two_sendVerifyCode);
		// This fragment is the single click listener for the resend link, the terms link and the
		// register button; onClick tells them apart by id.
		tv_getVerifyCode.setOnClickListener(this);
		et_pwd = (EditText) view.findViewById(R.id.register_two_et_pwd);
		cb_service = (CheckBox) view.findViewById(R.id.register_two_cb_service);
		tv_service = (TextView) view.findViewById(R.id.register_two_tv_service);
		tv_service.setOnClickListener(this);
		btn_register = (Button) view.findViewById(R.id.register_two_btn_register);
		btn_register.setOnClickListener(this);
	}

	private void initListener() {
		cb_service.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The terms link works offline. The other two actions require a network, and without one
		// they only show a toast.
		if (v.getId() == R.id.register_two_tv_service) {
			UIUtil.goToServiceActivity(getActivity());
		} else {
			if (!CommonUtil.checkNetState(getActivity())) {
				ToastUtil.showNetworkErrorInCenter(getActivity());
			} else {
				switch (v.getId()) {
				case R.id.register_two_sendVerifyCode:
					sendVerifyCode();
					break;

				case R.id.register_two_btn_register:
					doRegister();
					break;
				}
			}
		}
	}

	/**
	 * Checks run in order: the code must be non-empty, the password must be non-empty and pass
	 * isPwdLegal, and the terms box must be ticked. The first failed check shows its warning and
	 * stops, so no request is sent.
	 */
	private void doRegister() {
		String verifyCode = et_verifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			et_verifyCode.setError(getString(R.string.verifycode_warn));
		} else {
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd) | !CommonUtil.isPwdLegal(pwd)) {
				et_pwd.setError(getString(R.string.pwd_warn));
			} else {
				if (!cb_service.isChecked()) {
					ToastUtil.showToastInCenter(getActivity(), getString(R.string.register_service_warn));
				} else {
					final Dialog loadDialog = UIUtil.showLoadingDialog(getActivity(), "注册中");
					WebService.getInstance().postRegister(getActivity(), phoneNum, pwd, verifyCode, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							LogUtils.d("registerSucc", response.toString());
							loadDialog.dismiss();
							ToastUtil.showNormalToast(getActivity(), "注册成功");

							// The user entity is parsed from the response, and its phone is set to
							// the number entered in the previous step.
							UserEntity userEntity = JSON.parseObject(response.toString(), UserEntity.class);
							userEntity.setPhone(phoneNum);

							// 保存用户信息到共享变量
							SharedPrefUtil.clearUserInfo();
							SharedPrefUtil.saveUserInfo(userEntity);
							// Listeners such as OrderFragment's LoginEvent handler switch to their
							// logged-in state.
							EventBus.getDefault().post(new LoginEvent("loginSucc"));
							// finish() only marks the activity as finishing, so getActivity()
							// still returns it for the Intent and for startActivity below.
							getActivity().finish();
							EventBus.getDefault().post(new RegisterEvent("registerSucc"));
							startActivity(new Intent(getActivity(), RegisterSuccActivity.class));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							LogUtils.e("registerFail", statusCode + ", ");
							loadDialog.dismiss();
							ToastUtil.showNormalToast(getActivity(), "注册失败，请稍后重试");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							LogUtils.e("registerFail", statusCode + ", ");
							loadDialog.dismiss();
							ToastUtil.showNormalToast(getActivity(), "注册失败，请稍后重试");
						}
					});
				}
			}
		}

	}

	private void sendVerifyCode() {
		// 99000 ms in 1000 ms ticks: the timer drives tv_getVerifyCode for 99 seconds, updating
		// once a second. It starts before the request is made, whatever the outcome.
		// A countdown still running from an earlier send is stopped before the new one starts.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		myCountTimer = new MyCountDownTimer(99000, 1000, tv_getVerifyCode);
		myCountTimer.start();
		// The result is only logged: the user gets no message on success or failure, and the
		// countdown keeps running either way.
		WebService.getInstance().postSendVerifyCode(getActivity(), phoneNum, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("sendVerifyCodeSucc", phoneNum + ", " + statusCode + ", " + response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("sendVerifyCodeFail", statusCode + ", ");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("sendVerifyCodeFail", statusCode + ", ");
			}
		});
	}

	/**
	 * @param phoneNum
	 *            the phoneNum to set
	 */
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the countdown so it no longer updates tv_getVerifyCode after the fragment is
		// destroyed.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
	}	
}
