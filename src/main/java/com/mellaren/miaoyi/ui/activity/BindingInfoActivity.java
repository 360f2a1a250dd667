/*
 * Shows which account a patient has bound for one source type and lets the user reveal or update
 * its stored password. loadData reads the source type and patient extras, then fetches the bound
 * info. The reply fills in the masked phone, and only when it carries a password key does it
 * unhide the password row, the update button and the tip. Revealing the password first requires
 * checking the app login password through getPassword, which caches the returned value so later
 * toggles skip the check. updatePwd sends the new password together with the phone from the info
 * reply and, on success, replaces the cached value.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindingInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back = null;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_splitPhoneAndPwd;
	private LinearLayout ll_pwd;
	private TextView tv_pwd;
	private ImageView iv_pwd;
	private Button btn_updatePwd;
	private TextView tv_updateTip;

	/**
	 * Set once in loadData; every request on this screen is keyed by this patient's id and the
	 * source code.
	 */
	private PatientEntity patient;
	private ConfigEntity.SourceTypeEntity sourceTypeEntity;

	/**
	 * Tracks whether tv_pwd holds the real password or the six-asterisk placeholder; the eye icon
	 * is switched along with it.
	 */
	private boolean isPwdShown = false;
	/**
	 * Stays empty until getPassword or updatePwd succeeds; while it is empty, a reveal tap opens
	 * the verification dialog instead of showing text.
	 */
	private String password = "";

	/**
	 * The full, unmasked phone from the bound-info reply, sent with password updates. It stays
	 * null if that reply had no phone key or the request failed.
	 */
	private String bindedPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_info);
		initUI();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.binding_info_tv_title);
		tv_name = (TextView) findViewById(R.id.binding_info_tv_name);
		tv_phone = (TextView) findViewById(R.id.binding_info_tv_phone);
		tv_splitPhoneAndPwd = (TextView) findViewById(R.id.binding_info_tv_split_phoneAndPwd);
		// The divider, password row, update button and tip all start hidden and are shown together
		// only when the bound-info reply includes a password.
		tv_splitPhoneAndPwd.setVisibility(View.GONE);
		ll_pwd = (LinearLayout) findViewById(R.id.binding_info_ll_pwd);
		ll_pwd.setVisibility(View.GONE);
		tv_pwd = (TextView) findViewById(R.id.binding_info_tv_pwd);
		iv_pwd = (ImageView) findViewById(R.id.binding_info_iv_pwd);
		iv_pwd.setOnClickListener(this);
		btn_updatePwd = (Button) findViewById(R.id.binding_info_btn_updatePwd);
		btn_updatePwd.setOnClickListener(this);
		btn_updatePwd.setVisibility(View.GONE);
		tv_updateTip = (TextView) findViewById(R.id.binding_info_tv_updatePwd);
		tv_updateTip.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.binding_info_iv_pwd:
			// Hiding never clears the cached password, so the next reveal shows it at once with no
			// new check.
			if (isPwdShown) {
				tv_pwd.setText("******");
				iv_pwd.setImageResource(R.drawable.pwd_show);
				isPwdShown = false;
			} else {
				if (TextUtils.isEmpty(password)) {
					showPassword(BindingInfoActivity.this, "为了您的账号安全，请验证\"妙医\"登录密码");
				} else {
					tv_pwd.setText(password);
					iv_pwd.setImageResource(R.drawable.pwd_hide);
					isPwdShown = true;
				}
			}
			break;
		case R.id.binding_info_btn_updatePwd:
			showUpdatePassword(BindingInfoActivity.this, "更新密码");
			break;
		default:
			break;
		}

	}

	private void loadData() {
		// Requires the boundInfo and choosePatient extras; both must be set before getBindedInfo
		// runs, because its request uses their id and code.
		sourceTypeEntity = (ConfigEntity.SourceTypeEntity) getIntent().getSerializableExtra("boundInfo");
		patient = (PatientEntity) getIntent().getSerializableExtra("choosePatient");
		tv_title.setText(sourceTypeEntity.getCaption());
		tv_name.setText(patient.getRealName());
		getBindedInfo();
	}

	private void getBindedInfo() {
		// This request shows no loading dialog. On failure, the phone and password rows stay as
		// initUI left them.
		WebService.getInstance().getBindedInfo(patient.getId(), sourceTypeEntity.getCode(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LogUtils.d("bindedInfoSucc", statusCode + ", ");
						// 手机号中间4位显示为星号
						if (response.has("phone")) {
							bindedPhone = response.optString("phone");
							// Phones shorter than 11 characters are shown unmasked. Longer ones
							// keep the first 3 characters and everything from index 7 on, so
							// 12345678901 becomes 123****8901.
							if (response.optString("phone").length() < 11) {
								tv_phone.setText(response.optString("phone"));
							} else {
								tv_phone.setText(bindedPhone.substring(0, 3) + "****" + bindedPhone.substring(7));
							}
						} else {
							// When the reply has no phone, the patient's own phone is masked the
							// same way and bindedPhone stays unset.
							tv_phone.setText(patient.getPhone().substring(0, 3) + "****" + patient.getPhone().substring(7));
						}
						if (response.has("password")) {
							tv_splitPhoneAndPwd.setVisibility(View.VISIBLE);
							ll_pwd.setVisibility(View.VISIBLE);
							btn_updatePwd.setVisibility(View.VISIBLE);
							tv_updateTip.setVisibility(View.VISIBLE);
							// Only the presence of the password key is checked; its value is not
							// stored, so the row shows the placeholder until the user passes
							// verification.
							tv_pwd.setText("******");
							tv_updateTip.setText("如果您在"
									+ sourceTypeEntity.getCaption()
									+ "修改了密码，请更新密码");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						LogUtils.e("bindedInfoFail", statusCode + ", ");
						ToastUtil.showNormalToast(BindingInfoActivity.this, "请求失败，请稍后重试");

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						LogUtils.e("bindedInfoFail", statusCode + ", ");
						ToastUtil.showNormalToast(BindingInfoActivity.this, "请求失败，请稍后重试");
					}
				});
	};

	/**
	 * 弹出提示框
	 */
	private void showPassword(Context context, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (title != null) {
			builder.setTitle(title);
		}

		// The dialog body is a full-width LinearLayout holding one EditText; showUpdatePassword
		// builds the same layout and differs only in its hint and its callback.
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.setPadding(0, ValueUtil.dip2px(context, 10.0F), 0, 0);
		linearLayout.setLayoutParams(lp);
		builder.setView(linearLayout);

		final EditText etPwd = new EditText(context);
		LinearLayout.LayoutParams lpEditText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		etPwd.setLayoutParams(lpEditText);
		linearLayout.addView(etPwd);

		etPwd.setHint("请输入密码");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, and an empty result is dropped silently: the dialog closes and
				// no request is sent.
				String registerPwd = etPwd.getText().toString().trim();
				if (!TextUtils.isEmpty(registerPwd)) {
					getPassword(registerPwd);
				}
			}
		});

		Dialog dlHint = builder.create();
		dlHint.show();

	}

	/**
	 * Sends the app login password for checking; on success the reply's password field is cached
	 * and shown, and the icon switches to hide.
	 */
	private void getPassword(String registerPwd) {
		final Dialog loadDialog = UIUtil.showLoadingDialog(BindingInfoActivity.this, "验证中");
		WebService.getInstance().postBindingGetpwd(BindingInfoActivity.this, patient.getId(),
				sourceTypeEntity.getCode(), registerPwd, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LogUtils.d("bindingGetPwdSucc", statusCode + ", ");
						loadDialog.dismiss();
						// optString returns an empty string when the key is missing, which keeps
						// password empty, so a later reveal asks for verification again.
						password = response.optString("password");
						tv_pwd.setText(password);
						iv_pwd.setImageResource(R.drawable.pwd_hide);
						isPwdShown = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						LogUtils.e("bindingGetPwdFail", statusCode + ", ");
						loadDialog.dismiss();
						// Both failure variants show the same wrong-password message, whatever the
						// status code.
						ToastUtil.showNormalToast(BindingInfoActivity.this, "密码错误，请稍后重试");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						LogUtils.e("bindingGetPwdFail", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingInfoActivity.this, "密码错误，请稍后重试");
					}
				});
	}

	/**
	 * 弹出提示框
	 */
	private void showUpdatePassword(Context context, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (title != null) {
			builder.setTitle(title);
		}

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.setPadding(0, ValueUtil.dip2px(context, 10.0F), 0, 0);
		linearLayout.setLayoutParams(lp);
		builder.setView(linearLayout);

		final EditText etPwd = new EditText(context);
		LinearLayout.LayoutParams lpEditText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		etPwd.setLayoutParams(lpEditText);
		linearLayout.addView(etPwd);

		etPwd.setHint("请输入新密码");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As in showPassword, blank input sends nothing.
				String registerPwd = etPwd.getText().toString().trim();
				if (!TextUtils.isEmpty(registerPwd)) {
					updatePwd(registerPwd);
				}
			}
		});

		Dialog dlHint = builder.create();
		dlHint.show();

	}

	/**
	 * registerPwd is final so that the success callback can cache it; bindedPhone is passed as it
	 * is and may be null.
	 */
	private void updatePwd(final String registerPwd) {
		final Dialog loadDialog = UIUtil.showLoadingDialog(BindingInfoActivity.this, "更新中");
		WebService.getInstance().putSourceUpdatePwd(BindingInfoActivity.this, patient.getId(),
				sourceTypeEntity.getCode(), bindedPhone, registerPwd, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LogUtils.d("sourceUpdateSucc", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingInfoActivity.this, "更新成功");
						// The cache is replaced so a later reveal shows the new password. The
						// visible text changes now only if the password is currently revealed;
						// otherwise the placeholder stays.
						password = registerPwd;
						if (isPwdShown) {
							tv_pwd.setText(password);
						} 
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// A JSON error body is logged in full, and the message asks the user to
						// check the new password; a string body (below) gets a generic retry
						// message.
						LogUtils.e("sourceUpdateFailO", statusCode + ", " + errorResponse);
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingInfoActivity.this, "更新失败，请检查新密码是否正确");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						LogUtils.e("sourceUpdateFailS", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingInfoActivity.this, "更新失败，请稍后重试");
					}
				});
	}

}
