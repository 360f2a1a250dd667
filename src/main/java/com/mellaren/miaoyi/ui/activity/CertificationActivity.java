/*
 * Lets the user verify their real name and national ID number, or shows the stored identity when
 * they are already verified. onCreate binds the views and then calls loadData, which switches to
 * the completed panel when the stored user already has a patient. Otherwise submit checks the name
 * and ID, a confirmation dialog shows them, and confirming calls doCertification, which posts them
 * with the stored phone. On success, updatePatients reloads the patient list into SharedPrefUtil
 * and sets the user's patient, and dealCertificationSucc switches to the success panel and posts a
 * LoginEvent. The phone, realName and idCard fields carry the values between these steps.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.IDCardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back = null;
	private Button btn_submit = null;
	private EditText et_name = null;
	private EditText et_IDCard = null;
	private TextView tv_phone = null;
	private LinearLayout ll_doing = null; // 未认证
	private LinearLayout ll_succ = null; // 认证成功
	private LinearLayout ll_authed = null;// 已认证完成
	/**
	 * Filled by loadData from the stored user, then sent with the certification request and shown
	 * in the success panel.
	 */
	private String phone = null;
	/**
	 * realName and idCard are set by submit before the confirmation dialog opens, so the dialog,
	 * the request and the fallback patient all use the same trimmed values.
	 */
	private String realName = null;
	private String idCard = null;

	/**
	 * dealCertificationSucc hides the unauthenticated title bar and shows the authenticated one.
	 */
	private LinearLayout ll_titlebar_unauth = null;
	private LinearLayout ll_titlebar_authed = null;

	private TextView succ_tv_phone = null;
	private TextView succ_tv_name = null;
	private TextView succ_tv_IDCard = null;

	private Button btn_association = null;

	/**
	 * Set by doCertification and dismissed by whichever callback ends the flow, including the
	 * later patient-list callbacks.
	 */
	private Dialog loadDialog = null;

	private TextView authed_tv_phone = null;
	private TextView authed_tv_name = null;
	private TextView authed_tv_IDCard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);
		initUI();
		// loadData writes into views that initUI binds, so initUI must run first.
		loadData();
	}

	private void initUI() {
		ll_titlebar_unauth = (LinearLayout) findViewById(R.id.certification_titlebar_unauth);
		ll_titlebar_authed = (LinearLayout) findViewById(R.id.certification_titlebar_authed);
		ll_doing = (LinearLayout) findViewById(R.id.certification_ll_doing);
		ll_succ = (LinearLayout) findViewById(R.id.certification_ll_succ);
		ll_authed = (LinearLayout) findViewById(R.id.certification_ll_authed);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		btn_submit = (Button) this.findViewById(R.id.certification_btn_submit);
		btn_submit.setOnClickListener(this);
		tv_phone = (TextView) this.findViewById(R.id.certification_tv_phone);
		et_name = (EditText) this.findViewById(R.id.certification_et_name);
		et_IDCard = (EditText) this.findViewById(R.id.certification_et_IDCard);
		succ_tv_phone = (TextView) this
				.findViewById(R.id.certification_succ_tv_phone);
		succ_tv_name = (TextView) this
				.findViewById(R.id.certification_succ_tv_name);
		succ_tv_IDCard = (TextView) this
				.findViewById(R.id.certification_succ_tv_IDCard);
		btn_association = (Button) this
				.findViewById(R.id.certification_btn_association);
		btn_association.setOnClickListener(this);
		authed_tv_phone = (TextView) this
				.findViewById(R.id.certification_authed_tv_phone);
		authed_tv_name = (TextView) this
				.findViewById(R.id.certification_authed_tv_name);
		authed_tv_IDCard = (TextView) this
				.findViewById(R.id.certification_authed_tv_IDCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certification_btn_submit:
			submit();
			break;
		case R.id.certification_btn_association:
			Intent intent = new Intent(CertificationActivity.this,
					UserinfoActivity.class);

			// Passes the stored patient under "choosePatient", then finishes so that going back
			// from the next screen skips this one.
			intent.putExtra("choosePatient",
					SharedPrefUtil.getUserInfo().getPatient());
			startActivity(intent);
			finish();
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	private void loadData() {
		phone = SharedPrefUtil.getUserInfo().getPhone();
		tv_phone.setText(phone);
		// Only a stored patient switches the layout; without one, the visibility set by the layout
		// file is left unchanged.
		if (SharedPrefUtil.getUserInfo().getPatient() != null) {// 已认证
			btn_submit.setVisibility(View.GONE);
			ll_authed.setVisibility(View.VISIBLE);
			ll_doing.setVisibility(View.GONE);
			ll_succ.setVisibility(View.GONE);
			UserEntity userEntity = SharedPrefUtil.getUserInfo();
			authed_tv_phone.setText(userEntity.getPatient().getPhone());
			authed_tv_name.setText(userEntity.getPatient().getRealName());
			authed_tv_IDCard.setText(CommonUtil.formatIDCard(userEntity
					.getPatient().getIdCard()));
		}
	}

	private void submit() {
		realName = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(realName)) {
			ToastUtil.showToastCloseKeyboard(CertificationActivity.this,
					"请输入姓名", et_name, -1);
		} else {
			idCard = et_IDCard.getText().toString().trim();
			// The ID is normalized by CommonUtil.exChange before the check, and this normalized
			// value is what is sent and shown later.
			idCard = CommonUtil.exChange(idCard);
			LogUtils.d("idcardfdfsd", idCard);
			// Input shorter than 18 characters fails before the validator is called, because &&
			// short-circuits.
			if (idCard.length() >= 18
					&& IDCardUtil.isValidatedAllIdcard(idCard)) {
				showDialogNotice(CertificationActivity.this, "请仔细核对您的信息");
			} else {
				ToastUtil.showToastCloseKeyboard(CertificationActivity.this,
						"请输入18位正确的身份证号", et_IDCard, -1);
			}
		}
	}

	public void showDialogNotice(Context context, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// Shows the exact values that will be sent, one per line, so the user can check them
		// before the request.
		builder.setMessage(realName + "\n" + idCard);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCertification();
			}
		});
		// The negative button only closes the dialog, leaving both fields filled so the user can
		// edit them.
		builder.setNegativeButton("修改", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void doCertification() {
		// Returns before the loading dialog is created, so no dialog is left open when there is no
		// network.
		if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkError(this);
			return;
		}
		loadDialog = UIUtil.showLoadingDialog(this, "认证中");
		WebService.getInstance().postCertification(this, realName, idCard,
				phone, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("certificationSucc", statusCode + ", ");
						UmengUtil.certificationAnalysis(CertificationActivity.this,phone);
						// The loading dialog stays open through the second request, and
						// updatePatients dismisses it.
						updatePatients(loadDialog);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.e("certificationFail", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(CertificationActivity.this,
								"认证失败，请稍后重试");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("certificationFail", statusCode + ", "
								+ errorResponse);
						loadDialog.dismiss();
						ToastUtil.showNormalToast(CertificationActivity.this,
								"认证失败，请稍后重试");
					}

				});
	}

	private void updatePatients(final Dialog loadDialog) {
		WebService.getInstance().getPatients(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				LogUtils.d("getPatientsSucc", statusCode + ", "
						+ response.toString());
				loadDialog.dismiss();
				ToastUtil.showNormalToast(CertificationActivity.this, "认证成功！");

				// Parses the raw array with fastjson into PatientEntity objects.
				List<PatientEntity> listPatients = JSON.parseArray(
						response.toString(), PatientEntity.class);
				// The stored list is cleared first, so the saved list replaces the old one instead
				// of adding to it.
				SharedPrefUtil.clearPatients();
				SharedPrefUtil.savePatients(listPatients);

				for (PatientEntity patientEntity : listPatients) {
					// Each patient with profile type 1 is written to the user, so if several
					// match, the last one wins. If none match, the user is saved unchanged, but
					// the success panel is still shown.
					if (patientEntity.getProfileType() == 1) {
						UserEntity userEntity = SharedPrefUtil.getUserInfo();
						userEntity.setPatient(patientEntity);
						SharedPrefUtil.saveUserInfo(userEntity);
					}
				}

				dealCertificationSucc();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("getPatientsFail", statusCode + ", ");
				loadDialog.dismiss();

				// Fallback for when the list cannot be loaded. Certification has already
				// succeeded, so a profile-type-1 patient is built from the entered values and the
				// flow still ends in the success panel. This path shows no success toast.
				UserEntity userEntity = SharedPrefUtil.getUserInfo();
				PatientEntity patientEntity = new PatientEntity();
				patientEntity.setPhone(phone);
				patientEntity.setRealName(realName);
				patientEntity.setIdCard(idCard);
				patientEntity.setProfileType(1);
				userEntity.setPatient(patientEntity);
				SharedPrefUtil.saveUserInfo(userEntity);
				dealCertificationSucc();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure with a body that is no JSON takes the same fallback.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	private void dealCertificationSucc() {
		// Shows only the success panel and the authenticated title bar. The ID is shown in its
		// normalized form, not passed through CommonUtil.formatIDCard as the completed panel does.
		ll_titlebar_unauth.setVisibility(View.GONE);
		ll_titlebar_authed.setVisibility(View.VISIBLE);
		ll_succ.setVisibility(View.VISIBLE);
		ll_doing.setVisibility(View.GONE);
		ll_authed.setVisibility(View.GONE);
		succ_tv_phone.setText(phone);
		succ_tv_name.setText(realName);
		succ_tv_IDCard.setText(idCard);

		// 发送认证状态改变广播
		EventBus.getDefault().post(new EventBusEntities.LoginEvent("certification"));
	}
}
