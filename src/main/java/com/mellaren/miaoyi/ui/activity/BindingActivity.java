/*
 * Lets the user link a patient to a record source, either by signing up a new account there or by
 * entering the details of an existing one. onCreate wires the views, then loadData reads the
 * patient and source entities from the intent and uses the intent flags to pick which section to
 * show. For the existing-account form, initBindUI builds one input row per binding data entry and
 * adds its view to listViews in the same order. Clicks go through onClick to sendVerifyCode,
 * newAccountSingup or haveAccountBind, which post to WebService; on success both bind paths call
 * dealBindSucc, which shows the success panel, updates the stored patient records and posts a
 * BindingEvent. The countdown timer is shared by sendVerifyCode, its failure callbacks and
 * onDestroy.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ConfigEntity.SourceTypeEntity;
import com.mellaren.miaoyi.model.ConfigEntity.SourceTypeEntity.BindingDataEntity;
import com.mellaren.miaoyi.model.ConfigEntity.SourceTypeEntity.BindingDataEntity.BindingOptionsEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back = null;
	private Button btn_back, btn_haveAccount, btn_new;
	private LinearLayout ll_haveAccount, ll_new, ll_succ, ll_include,
			ll_verify;
	private TextView tv_title, tv_bindingTip, tv_newTip, tv_succTip, tv_succPwd,
			tv_sendVerifyCode;
	private EditText et_verifyCode;
	/**
	 * Holds the input views of the existing-account form in the order of getBindingData().
	 * haveAccountBind reads them by that same index, so view i must belong to binding entry i.
	 */
	private List<TextView> listViews = new ArrayList<TextView>();
	private List<BindingOptionsEntity> listOptions = new ArrayList<BindingOptionsEntity>();
	/**
	 * Reassigned for every option entry in initBindUI, so after the loop this field and
	 * listOptions hold only the last option entry's values.
	 */
	private String[] reimburseTypeArray = null;
	/**
	 * Replaced on each sendVerifyCode call, so only the latest timer is referenced. It stays null
	 * in existing-account mode, where no code is sent.
	 */
	private MyCountDownTimer myCountTimer = null;
	private String myPhone;
	private PatientEntity patientEntity;
	private SourceTypeEntity sourceTypeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		// initUI must run before loadData, because loadData changes the visibility of the views
		// found here and may call sendVerifyCode, which drives tv_sendVerifyCode.
		initUI();
		loadData();
	}

	private void initUI() {
		// 初始化控件变量
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		ll_haveAccount = (LinearLayout) findViewById(R.id.binding_ll_haveAccount);
		ll_new = (LinearLayout) findViewById(R.id.binding_ll_new);
		ll_succ = (LinearLayout) findViewById(R.id.binding_ll_succ);
		tv_title = (TextView) findViewById(R.id.binding_tv_title);

		tv_bindingTip = (TextView) findViewById(R.id.binding_tv_tip);
		ll_include = (LinearLayout) findViewById(R.id.binding_ll_include);

		btn_haveAccount = (Button) findViewById(R.id.binding_btn_confirmbind);
		btn_haveAccount.setOnClickListener(this);

		tv_newTip = (TextView) findViewById(R.id.binding_new_tv_tip);
		ll_verify = (LinearLayout) findViewById(R.id.binding_ll_verify);
		et_verifyCode = (EditText) findViewById(R.id.binding_new_et_verifyCode);
		tv_sendVerifyCode = (TextView) findViewById(R.id.binding_new_tv_sendVerifyCode);
		tv_sendVerifyCode.setOnClickListener(this);
		btn_new = (Button) findViewById(R.id.binding_new_btn_confirmbind);
		btn_new.setOnClickListener(this);

		tv_succTip = (TextView) findViewById(R.id.binding_succ_tv_source);
		tv_succPwd = (TextView) findViewById(R.id.binding_succ_tv_pwd);
		btn_back = (Button) findViewById(R.id.binding_succ_btn_back);
		btn_back.setOnClickListener(this);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 已有账号登录绑定
		case R.id.binding_btn_confirmbind:
			haveAccountBind();
			break;
		// 发送手机验证码
		case R.id.binding_new_tv_sendVerifyCode:
			sendVerifyCode();
			break;
		// 新账号注册绑定
		case R.id.binding_new_btn_confirmbind:
			newAccountSingup();
			break;
		// 绑定成功后返回
		case R.id.binding_succ_btn_back:
		// The success panel's back button and the header back arrow share this case.
		case R.id.img_back:
			finish();
			break;
		}
	}

	/** 从其他页面传入需要的参数 */
	private void loadData() {
		// 根据状态设置需要显示的控件
		int flag = getIntent().getFlags();
		// Both extras are used below without a null check, so the caller must supply the "patient"
		// and "sourceDate" extras.
		patientEntity = (PatientEntity) getIntent().getSerializableExtra(
				"patient");
		sourceTypeEntity = (SourceTypeEntity) getIntent()
				.getSerializableExtra("sourceDate");
		if (flag == 3001) {
			// 新账号登录绑定
			ll_new.setVisibility(View.VISIBLE);
			ll_haveAccount.setVisibility(View.GONE);
			tv_title.setText("新账号绑定");
			myPhone = patientEntity.getPhone();
			if (sourceTypeEntity.getPvc().isSignup()) {
				// Masks characters 3 to 6 of the phone, e.g. "13812345678" becomes "138****5678".
				// The phone must have at least 7 characters.
				tv_newTip.setText("已经向"
						+ myPhone.substring(0, 3) + "****" + myPhone.substring(7)
						+ "发送了短信验证码");
				// 自动发送验证码
				sendVerifyCode();
			} else {
				tv_newTip.setText("可以关联您的手机号"
						+ myPhone.substring(0, 3) + "****" + myPhone.substring(7));
				// When the source needs no signup, no code is sent and the code row is hidden.
				// newAccountSingup then skips its empty-code check.
				ll_verify.setVisibility(View.GONE);
			}
		} else if (flag == 3002) {
			// 已有账号登录绑定
			ll_new.setVisibility(View.GONE);
			ll_haveAccount.setVisibility(View.VISIBLE);
			tv_title.setText("绑定已有账号");
			tv_bindingTip.setText("请输入您在" + sourceTypeEntity.getCaption()
					+ "注册的账号");
			// 初始化绑定账号UI
			initBindUI();
		}
	}

	/** 初始化绑定已有账号UI */
	private void initBindUI() {
		// An empty binding list adds no rows. haveAccountBind then skips its field checks and
		// posts directly.
		if (sourceTypeEntity.getBindingData().size() > 0) {
			// 根据BindingData数据类型动态加载布局
			for (final BindingDataEntity bindingDataEntity : sourceTypeEntity
					.getBindingData()) {
				if (bindingDataEntity.getType().equals("txt")) {
					// Each "txt" entry inflates an editable row and each "option" entry a tappable
					// text row. Entries of any other type add no row and no view to listViews.
					View viewEdittext = LayoutInflater.from(this).inflate(
							R.layout.include_binding_edittext, null);
					TextView etTextView = (TextView) viewEdittext
							.findViewById(R.id.binding_edittext_tv_left);
					EditText etSubmit = (EditText) viewEdittext
							.findViewById(R.id.binding_edittext_et_submit);
					etTextView.setText(bindingDataEntity.getCaption() + ":");
					if (bindingDataEntity.isRequired()) {
						etSubmit.setHint("（必填）");
					} else {
						etSubmit.setHint("（可不填）");
					}

					listViews.add(etSubmit);
					ll_include.addView(viewEdittext);
				} else if (bindingDataEntity.getType().equals("option")) {
					View viewTextView = LayoutInflater.from(this).inflate(
							R.layout.include_binding_textview, null);
					TextView tvTextView = (TextView) viewTextView
							.findViewById(R.id.binding_textview_tv_left);
					final TextView tvSubmit = (TextView) viewTextView
							.findViewById(R.id.binding_textview_tv_submit);
					tvTextView.setText(bindingDataEntity.getCaption() + ":");
					if (bindingDataEntity.isRequired()) {
						tvSubmit.setHint("（必选）");
					} else {
						tvSubmit.setHint("（可不选）");
					}
					// 获取绑定信息数组
					listOptions = bindingDataEntity.getOptions();
					// Builds the dialog labels from the option names; options named "A" and "B"
					// give the array {"A", "B"}.
					reimburseTypeArray = new String[listOptions.size()];
					for (int j = 0; j < listOptions.size(); j++) {
						reimburseTypeArray[j] = listOptions.get(j).getName();
					}
					// 每个选项框使用自己的选项数组
					final String[] optionNames = reimburseTypeArray;
					tvSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showChooseDialog(BindingActivity.this,
									"请选择" + bindingDataEntity.getCaption(),
									optionNames, tvSubmit);
						}
					});
					listViews.add(tvSubmit);
					ll_include.addView(viewTextView);
				}
			}
		}
	}

	/** 新注册账号登录 */
	private void newAccountSingup() {
		// The code is trimmed and only required when the source's pvc says signup.
		final String verifyCode = et_verifyCode.getText().toString().trim();
		if (sourceTypeEntity.getPvc().isSignup() && TextUtils.isEmpty(verifyCode)) {
			ToastUtil.showToastCloseKeyboard(this, "请输入验证码", et_verifyCode,
					-1);
			return;
		}
		// The network check comes after input validation, so input errors are reported first.
		if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkError(this);
			return;
		}
		// Each of the three callbacks below dismisses this dialog.
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, "绑定中");
		WebService.getInstance().postBindingSingup(this, patientEntity.getId(),
				sourceTypeEntity.getCode(), verifyCode,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("bindSingupSucc", statusCode + ", "
								+ response.toString());
						loadDialog.dismiss();
						// optString yields an empty string when the key is absent, and
						// dealBindSucc then hides the password row.
						String password = response.optString("password");
						// 处理绑定成功之后的界面及数据储存
						dealBindSucc(password);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This overload handles a failure whose body is not JSON and shows a
						// generic message. The JSON overload below passes the error body to
						// ErrorUtil instead.
						LogUtils.e("bindSingupFailS", statusCode + ", ");
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingActivity.this,
								"绑定失败，请稍后重试");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.logJSONObject(statusCode, errorResponse);
						loadDialog.dismiss();
						ErrorUtil.showErrorToast(BindingActivity.this,
								errorResponse, ToastUtil.BOTTOM);
					}
				});
	}

	/** 处理绑定成功后界面及数据变化 */
	private void dealBindSucc(String password) {
		ll_new.setVisibility(View.GONE);
		ll_haveAccount.setVisibility(View.GONE);
		ll_succ.setVisibility(View.VISIBLE);
		tv_title.setText("绑定成功");
		tv_succTip.setText("恭喜您成功绑定" + sourceTypeEntity.getCaption());
		if (TextUtils.isEmpty(password)) {
			tv_succPwd.setVisibility(View.GONE);
		} else {
			tv_succPwd.setVisibility(View.VISIBLE);
			tv_succPwd.setText("您的" + sourceTypeEntity.getCaption() + "密码是"
					+ password);
		}
		// 修改保存在本地的相应patient的boundSourceType值后进行保存
		List<PatientEntity> listPatient = SharedPrefUtil.getPatients();
		// Only the first stored patient with a matching id is updated, and the whole list is saved
		// again. For profile type 1 the patient inside the stored user info gets the same code. If
		// no id matches, nothing is saved, but the event and analytics below still run.
		for (PatientEntity patientItem : listPatient) {
			if (patientItem.getId() == patientEntity.getId()) {
				patientItem.getBoundSourceTypes().add(
						sourceTypeEntity.getCode());
				SharedPrefUtil.savePatients(listPatient);
				if (patientEntity.getProfileType() == 1) {
					UserEntity userEntity = SharedPrefUtil.getUserInfo();
					userEntity.getPatient().getBoundSourceTypes()
							.add(sourceTypeEntity.getCode());
					SharedPrefUtil.saveUserInfo(userEntity);
				}
				break;
			}
		}
		// Subscribers receive the bound source code.
		EventBus.getDefault().post(
				new EventBusEntities.BindingEvent(sourceTypeEntity.getCode()));
		// 统计绑定成功
		UmengUtil.bindingAnalysis(this, patientEntity, sourceTypeEntity.getCode());
	}

	/** 已有账号登录绑定 */
	private void haveAccountBind() {
		if (sourceTypeEntity.getBindingData().size() > 0) {
			// Index i selects both the binding entry and its view in listViews.
			for (int i = 0; i < sourceTypeEntity.getBindingData().size(); i++) {
				BindingDataEntity bindingDataEntity = sourceTypeEntity
						.getBindingData().get(i);
				if (bindingDataEntity.getType().equals("txt")) {
					String edittext = listViews.get(i).getText().toString()
							.trim();
					LogUtils.d("appo", edittext);
					// An optional field left empty clears its submit string, so a value from an
					// earlier attempt is not sent. The whole sourceTypeEntity is then passed to
					// postBindingHaveAccount.
					if (TextUtils.isEmpty(edittext)) {
						if (bindingDataEntity.isRequired()) {
							ToastUtil.showToastCloseKeyboard(this, "请输入"
									+ bindingDataEntity.getCaption(),
									listViews.get(i), -1);
							return;
						}
						bindingDataEntity.setSubmitString(null);
					} else {
						// 验证手机格式
						if (bindingDataEntity.getName().equals("phone")) {
							if (!CommonUtil.isPhoneNumberRight(edittext)) {
								ToastUtil.showToastCloseKeyboard(this,
										getString(R.string.phonenum_illegal),
										listViews.get(i), -1);
								return;
							} else {
								bindingDataEntity.setSubmitString(listViews
										.get(i).getText().toString().trim());
							}
						} else {
							bindingDataEntity.setSubmitString(listViews.get(i)
									.getText().toString().trim());
						}
					}
				} else if (bindingDataEntity.getType().equals("option")) {
					// An empty option row means nothing was picked. A required row stops the
					// submit. An optional row leaves its submit string as it was.
					if (TextUtils.isEmpty(listViews.get(i).getText().toString()
							.trim())) {
						if (bindingDataEntity.isRequired()) {
							ToastUtil.showToastCloseKeyboard(this, "请选择"
									+ bindingDataEntity.getCaption(),
									listViews.get(i), -1);
							return;
						}
					} else {
						LogUtils.d("appo", listViews.get(i).getText()
								.toString().trim());
						bindingDataEntity.setSubmitString(listViews.get(i)
								.getText().toString().trim());
					}
				}
			}
		}
		if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkError(this);
			return;
		}
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, "绑定中");
		// The whole entity is sent, carrying the submit strings set in the loop above.
		WebService.getInstance().postBindingHaveAccount(this,
				patientEntity.getId(), sourceTypeEntity,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("haveAccountBindSucc", statusCode + ", ");
						loadDialog.dismiss();
						// Passing null hides the password row, because this path gets no password
						// back.
						dealBindSucc(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.logJSONString(statusCode, responseString);
						loadDialog.dismiss();
						ToastUtil.showNormalToast(BindingActivity.this,
								"绑定失败，请稍后重试");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.logJSONObject(statusCode, errorResponse);
						loadDialog.dismiss();
						ErrorUtil.showErrorToast(BindingActivity.this,
								errorResponse, ToastUtil.BOTTOM);
					}
				});
	}

	/** 发送验证码 */
	private void sendVerifyCode() {
		// The timer gets 99 * 1000 = 99000 and 1000 together with the send-code view. It starts
		// before the request, so the view changes at once. On failure, the callbacks hand the
		// timer, the view and the error body to the timer's own failure methods.
		myCountTimer = new MyCountDownTimer(99 * 1000, 1000, tv_sendVerifyCode);
		myCountTimer.start();
		WebService.getInstance().postBindingVerify(patientEntity.getId(),
				sourceTypeEntity.getCode(), new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.e("sendVerifyCodeFailS", statusCode + ", ");
						myCountTimer.sendVerifyCodeFailString(myCountTimer,
								BindingActivity.this, tv_sendVerifyCode,
								responseString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("sendVerifyCodeFailO", statusCode + ", ");
						myCountTimer.sendVerifyCodeFailJsonObject(myCountTimer,
								BindingActivity.this, tv_sendVerifyCode,
								errorResponse);
					}
				});
	}

	/**
	 * 显示单选选择框
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            弹出框标题
	 * @param items
	 *            选项数组
	 * @param tv_item
	 *            显示选项
	 */
	public void showChooseDialog(Context context, String title,
			final String[] items, final TextView tv_item) {
		// A value of -1 leaves no item preselected. With items {"A", "B"} and the current text
		// "B", the loop gives 1; with empty text it stays -1.
		int selectedNum = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(tv_item.getText().toString())) {
				selectedNum = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selectedNum,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index. Writing its label into tv_item makes the next
						// dialog preselect it, and haveAccountBind later reads this text as the
						// submit value.
						tv_item.setText(items[which]);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null when no code was ever sent. Cancelling it stops updates to the view
		// after the activity is destroyed.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
	}
}
