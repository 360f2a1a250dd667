/*
 * Handles sign-in: it checks the typed phone and password, posts them to the login service, and on
 * success saves the user and then fetches and stores the patient list. The activity finishes with
 * RESULT_OK only when that second request succeeds, or when a RegisterEvent saying "registerSucc"
 * arrives. The loading indicator opens when the login request starts and stays up across both
 * requests; every success or failure callback closes it. The registration and forgot-password
 * screens are opened for a result, and any phone and password they return start a login straight
 * away.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.LoadingUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both launched screens share this code, so onActivityResult handles a result from either one
	 * in the same way.
	 */
	private final int REQUEST_CODE = 100;

	private ImageView iv_back = null;
	private EditText et_phoneNum = null;// 手机号
	private EditText et_pwd = null;// 密码
	private Button btn_login = null;// 登录按钮
	private TextView tv_register = null;// 注册按钮
	private TextView tv_forgetPwd = null;// 忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// This is paired with the unregister in onDestroy, so RegisterEvent posts reach
		// onEventMainThread only while the activity exists.
		EventBus.getDefault().register(this);

		initUI();
	}

	private void initUI() {
		// 返回按钮
		this.iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		this.et_phoneNum = (EditText) findViewById(R.id.login_et_phone);
		this.et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		this.btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(this);
		this.tv_register = (TextView) findViewById(R.id.login_register_now);
		tv_register.setOnClickListener(this);
		this.tv_forgetPwd = (TextView) findViewById(R.id.login_forget_password);
		tv_forgetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录按钮
		case R.id.login_btn_login:
			doLogin();
			break;

		// 注册
		case R.id.login_register_now:
			Intent intentRegister = new Intent(LoginActivity.this, RegisterFirstStepActivity.class);
			startActivityForResult(intentRegister, REQUEST_CODE);
			break;

		// 忘记密码
		case R.id.login_forget_password:
			Intent intentForgetPwd = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivityForResult(intentForgetPwd, REQUEST_CODE);
			break;
		// 返回按钮
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from one of the two screens started here triggers login with the
		// returned phone and password; registration returns OK with no Intent.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null) {
			// 获取返回的手机号码和密码
			String phone = data.getStringExtra("phone");
			String pwd = data.getStringExtra("pwd");
			// 为登录界面赋值并执行登录操作
			this.et_phoneNum.setText(phone);
			this.et_pwd.setText(pwd);
			// This calls login directly, so the format check and network check in doLogin are
			// skipped for values returned by the other screens.
			login(phone, pwd);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 执行登录操作，包括账号和密码的有效性检查
	 */
	private void doLogin() {
		// The input is trimmed first, so a number typed with spaces around it still passes, and
		// input made only of blanks counts as empty.
		String phoneNum = this.et_phoneNum.getText().toString().trim();
		// TextUtils.isEmpty comes first, so the format check never receives an empty string.
		if (TextUtils.isEmpty(phoneNum) || !CommonUtil.isPhoneNumberRight(phoneNum)) {
			ToastUtil.showToastCloseKeyboard(this, getString(R.string.phonenum_illegal), et_phoneNum, -1);
			return;
		}
		String pwd = this.et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToastCloseKeyboard(this, "请输入密码", et_pwd, -1);
			return;
		}

		// Connectivity is checked only after both fields pass, so an input error is shown before a
		// network warning.
		if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkErrorInCenter(this);
			return;
		}

		login(phoneNum, pwd);
	}

	/**
	 * 登录接口
	 * @param phoneNum 手机号
	 * @param pwd 密码
	 */
	private void login(final String phoneNum, String pwd) {
		// phoneNum is final because the anonymous handler reads it in onSuccess.
		WebService.getInstance().postLogin(this, phoneNum, pwd, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading view is deliberately not closed in onSuccess; updatePatients closes
				// it, so it stays up until the patient list arrives.
				LoadingUtil.startLoading(LoginActivity.this, this, "登录中", true);
			}

			// 登录成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("loginSucc", response.toString());
				// The response body is mapped into UserEntity, and the phone comes from the
				// caller's argument rather than the response.
				UserEntity userEntity = JSON.parseObject(response.toString(), UserEntity.class);
				userEntity.setPhone(phoneNum);
				// Clearing before saving replaces any earlier stored user with this one.
				SharedPrefUtil.clearUserInfo();
				SharedPrefUtil.saveUserInfo(userEntity);
				// 登录成功后更新所有就诊人
				updatePatients();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This overload runs when the failure body is not JSON, so only a generic message
				// can be shown.
				LogUtils.e("loginFailS", statusCode + ", ");
				LoadingUtil.stopLoading();
				ToastUtil.showNormalToast(LoginActivity.this, "登录失败，请检查手机号和密码");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// This overload runs when the failure body is JSON, and ErrorUtil builds the toast
				// from errorResponse at the bottom position.
				LogUtils.e("loginFailO", statusCode + ", ");
				LoadingUtil.stopLoading();
				ErrorUtil.showErrorToast(LoginActivity.this, errorResponse, ToastUtil.BOTTOM);
			}
		});
	}

	/**
	 * 更新就诊人信息，包括当前就诊人信息<br>
	 * 更新成功后关闭当前界面
	 */
	private void updatePatients() {
		// This runs only after the user is saved in login's onSuccess, so the saved user exists
		// while patients are fetched.
		WebService.getInstance().getPatients(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.d("getPatientsSucc", statusCode + ", " + response.toString());
				// This closes the loading view that login's onStart opened.
				LoadingUtil.stopLoading();
				ToastUtil.showNormalToast(LoginActivity.this, "登录成功");
				List<PatientEntity> listPatients = JSON.parseArray(response.toString(), PatientEntity.class);
				SharedPrefUtil.clearPatients();
				SharedPrefUtil.savePatients(listPatients);
				// Each patient with profile type 1 is written into the stored user, and the user
				// is read fresh on every pass. With types [0, 1, 1], the third entry ends up saved
				// because it overwrites the second. With no type-1 entry, the stored user's
				// patient is left unchanged.
				for (PatientEntity patientEntity : listPatients) {
					if (patientEntity.getProfileType() == 1) {
						// 将该就诊人保存到用户信息中
						UserEntity userEntity;
						// If no user is stored, a new empty UserEntity holds the patient instead.
						if (SharedPrefUtil.getUserInfo() == null) {
							userEntity = new UserEntity();
						} else {
							userEntity = SharedPrefUtil.getUserInfo();
						}
						userEntity.setPatient(patientEntity);
						SharedPrefUtil.saveUserInfo(userEntity);
					}
				}
				// 清除临时token
				SharedPrefUtil.clearJsonData("temp_token");
				// 发布登录成功事件
				EventBus.getDefault().post(new EventBusEntities.LoginEvent("loginSucc"));
				// The result is set before finish so the screen that started this one receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("getPatientsFailS", statusCode + ", ");
				LoadingUtil.stopLoading();
				ToastUtil.showNormalToast(LoginActivity.this, "登录失败，请稍后重试");
				// A failed patient fetch removes the user saved in the first step, so a
				// half-finished sign-in leaves no stored user.
				SharedPrefUtil.clearUserInfo();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("getPatientsFail", statusCode + ", ");
				LoadingUtil.stopLoading();
				ToastUtil.showNormalToast(LoginActivity.this, "登录失败，请稍后重试");
				SharedPrefUtil.clearUserInfo();
			}
		});
	}

	/**
	 * 注册成功事件
	 */
	public void onEventMainThread(EventBusEntities.RegisterEvent event) {
		// Only the exact message "registerSucc" closes the screen; any other message is ignored.
		if (event.getMsg().equals("registerSucc")) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the registration made in onCreate, so no events reach the activity after it
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
