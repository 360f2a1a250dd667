/*
 * Changes the account password. save checks the old password, the new password's format and the
 * confirmation in that order, stopping at the first failure with a toast tied to that field. Once
 * all checks pass and the network is available, it shows a loading dialog and posts the old and
 * new passwords through WebService. Success closes the screen, while either failure callback keeps
 * the form open so the user can retry.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back = null;
	private Button btn_save = null;
	private EditText et_oldPwd = null;
	private EditText et_newPwd = null;
	private EditText et_newPwdConfirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) this.findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		btn_save = (Button) this.findViewById(R.id.changePwd_btn_save);
		btn_save.setOnClickListener(this);
		et_oldPwd = (EditText) this.findViewById(R.id.changePwd_et_oldPwd);
		et_newPwd = (EditText) this.findViewById(R.id.changePwd_et_newPwd);
		// Every field is bound here because save reads all three inputs.
		et_newPwdConfirm = (EditText) this
				.findViewById(R.id.changePwd_et_newPwd_confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changePwd_btn_save:
			save();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each check runs only after the previous one passes, so only one toast is ever shown per
	 * press.
	 */
	private void save() {
		String oldPwd = et_oldPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showToastCloseKeyboard(ChangePasswordActivity.this,
					getString(R.string.change_pwd_old_hint), et_oldPwd, -1);
		} else {
			String newPwd = et_newPwd.getText().toString().trim();
			// The format rule for the new password comes from CommonUtil.isPwdLegal.
			if (TextUtils.isEmpty(oldPwd) || !CommonUtil.isPwdLegal(newPwd)) {
				ToastUtil.showToastCloseKeyboard(ChangePasswordActivity.this,
						"新密码格式不正确", et_newPwd, -1);
			} else {
				String newPwdConfirm = et_newPwdConfirm.getText().toString()
						.trim();
				// Both values are trimmed before the exact, case-sensitive comparison.
				if (!newPwdConfirm.equals(newPwd)) {
					ToastUtil
							.showToastCloseKeyboard(ChangePasswordActivity.this,
									getString(R.string.change_pwd_not_same),
									et_newPwdConfirm, -1);
				} else {
					// Returns before the loading dialog is created, so no dialog is left open.
					if (!CommonUtil.checkNetState(this)) {
						ToastUtil.showNetworkErrorInCenter(this);
						return;
					}
					// Declared final so the response callbacks can dismiss it.
					final Dialog dialog = UIUtil.showLoadingDialog(this, "修改中");
					WebService.getInstance().postChangePwd(this, oldPwd,
							newPwd, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									LogUtils.d("changePwdSucc", statusCode
											+ "," + response.toString());
									dialog.dismiss();
									ToastUtil.showNormalToast(
											ChangePasswordActivity.this, "修改成功");
									// Finishing only on success means the user returns to the
									// previous screen only after the change is accepted.
									ChangePasswordActivity.this.finish();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable throwable) {
									// Only the status code is logged, never the passwords.
									LogUtils.e("changePwdFail", statusCode
											+ ",");
									dialog.dismiss();
									ToastUtil.showNormalToast(
											ChangePasswordActivity.this,
											"修改失败，请稍后重试");
								}

								// Both failure overloads dismiss the dialog and show the same
								// toast, whether or not the error body parses as JSON.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									LogUtils.e("changePwdFail", statusCode
											+ ",");
									dialog.dismiss();
									ToastUtil.showNormalToast(
											ChangePasswordActivity.this,
											"修改失败，请稍后重试");
								}
							});// end post
				}
			}
		}
	}
}
