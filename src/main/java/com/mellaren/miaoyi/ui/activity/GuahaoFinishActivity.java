/*
 * Shows the final step of booking an appointment: it asks the server to text a verification code
 * to the chosen patient's phone, then lets the user submit the booking. Intent extras give the
 * source-list flag, the slot (SourceInfoEntity) and the patient, and loadData stores them in
 * fields that submit and sendVerifyCode later read. On load the activity requests a code straight
 * away and starts a resend countdown on the send-code view. A successful booking opens the order
 * detail screen, stores the order through ClockOrderDao and posts an "orderSucc" event on the
 * default EventBus.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 你已经向xxx医院成功……
 */
public class GuahaoFinishActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_back = null;
	private TextView tv_tip,tv_title;
	private LinearLayout ll_verifyCode,topmenuFast,topmenuHospital;
	private EditText et_verifyCode;
	private TextView tv_getVerifyCode;
	private Button btn_submit;
	/**
	 * Entry-path marker read from the "intentSourceList" extra; it picks which top menu is shown
	 * and is passed on unchanged to OrderDetailActivity.
	 */
	private String flag;
	/**
	 * Holds only the most recently created countdown, which is replaced on each sendVerifyCode
	 * call and cancelled in onDestroy.
	 */
	private MyCountDownTimer myCountTimer = null;
	private SourceInfoEntity sourceInfoEntity;
	private PatientEntity orderPatient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guahao_finish);
		initUI();
		// loadData must run after initUI because it writes to tv_title, tv_tip and the top menus
		// that initUI looks up.
		loadData();
	}
	
	private void initUI() {
		iv_back = (ImageView)findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		topmenuFast = (LinearLayout)findViewById(R.id.guahao_topmenu_fast);
		topmenuHospital = (LinearLayout)findViewById(R.id.guahao_topmenu_hospital);
		topmenuFast.setVisibility(View.GONE);
		topmenuHospital.setVisibility(View.GONE);
		tv_tip = (TextView)findViewById(R.id.verifyPhone_tv_tip);
		ll_verifyCode = (LinearLayout)findViewById(R.id.guahao_finish_ll_verifyCode);
		et_verifyCode = (EditText)findViewById(R.id.verifyPhone_et_verifyCode);
		tv_getVerifyCode = (TextView)findViewById(R.id.verifyPhone_tv_sendVerifyCode);
		tv_getVerifyCode.setOnClickListener(this);
		btn_submit  = (Button)findViewById(R.id.verifyPhone_btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.verifyPhone_tv_sendVerifyCode:
			sendVerifyCode();
			break;
		case R.id.verifyPhone_btn_submit:
			submit();
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	private void loadData() {
		Intent it = getIntent();
		flag = it.getStringExtra("intentSourceList");
		
		// Both menus were hidden in initUI, so a flag matching neither value leaves both hidden
		// and the title untouched.
		if(flag.equals("fromDept")) {
			tv_title.setText(getString(R.string.fragment_speed_guahao_title));
			topmenuFast.setVisibility(View.VISIBLE);
			TextView tv_finish =  (TextView)findViewById(R.id.guahao_fast_tv_finish);
			tv_finish.setTextColor(getResources().getColor(R.color.textcolor_normal));
		} else if(flag.equals("fromHospital")) {
			tv_title.setText(getString(R.string.guahao_hospital));
			topmenuHospital.setVisibility(View.VISIBLE);
			TextView tv_finish =  (TextView)findViewById(R.id.guahao_hospital_tv_finish);
			tv_finish.setTextColor(getResources().getColor(R.color.textcolor_normal));
		}
		// Both objects are read here and used by every later network call, so sendVerifyCode and
		// submit rely on these extras being present.
		sourceInfoEntity = (SourceInfoEntity)it.getSerializableExtra("sourceInfoEntity");
		orderPatient = (PatientEntity)it.getSerializableExtra("patient");
		String phoneStr;
		// Numbers of 11 or more characters keep the first three and everything from index 7 on, so
		// an 11-digit number shows its first 3 digits, "****", then its last 4; shorter numbers
		// are shown whole.
		if(orderPatient.getPhone().length() < 11) {
			phoneStr = orderPatient.getPhone();
		} else {
			// mask the 4th to 7th digits of the phone number
			phoneStr = orderPatient.getPhone().substring(0, 3) + "****" + orderPatient.getPhone().substring(7);
		}
		tv_tip.setText("已经向" + sourceInfoEntity.getSourceCaption() + "发送了挂号请求，请查收发送至手机号" + phoneStr + "的验证码。");
		// A code is requested as soon as the screen opens, without waiting for the user to tap the
		// send-code view.
		sendVerifyCode();
	}
	
	/**
	 * 发送预约请求
	 */
	private void submit() {
		String verifyCode = "";
		// A code is required only for source types where isNeedPVC returns true; otherwise an
		// empty string is sent as the code.
		if(sourceInfoEntity.isNeedPVC(sourceInfoEntity.getSourceType())) {
			verifyCode = et_verifyCode.getText().toString().trim();
			if(TextUtils.isEmpty(verifyCode)) {
				ToastUtil.showToastCloseKeyboard(this, "请输入验证码", et_verifyCode, -1);
				return;
			}
		}
		// If there is no network, only an error toast is shown and no loading dialog is opened.
		if(!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkError(this);
		} else {
			final Dialog loadDialog = UIUtil.showLoadingDialog(this, "提交中");
			WebService.getInstance().postReserveOrder(this, sourceInfoEntity, orderPatient.getId(), verifyCode, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					LogUtils.d("reserveOrderSucc", statusCode + ", " + response.toString());
					loadDialog.dismiss();
					ToastUtil.showNormalToast(GuahaoFinishActivity.this, "预约成功！");
					// fastjson maps the success body straight onto OrderEntity; its id feeds
					// analytics, and the whole entity is passed to the detail screen and to local
					// storage.
					OrderEntity orderEntity = JSON.parseObject(response.toString(), OrderEntity.class);
					UmengUtil.orderSuccAnalysis(GuahaoFinishActivity.this, orderEntity.getId(), orderPatient);
					Intent it = new Intent(GuahaoFinishActivity.this, OrderDetailActivity.class);
					it.putExtra("intentSourceList", flag);
					it.putExtra("orderData", orderEntity);
					startActivity(it);
					// The detail activity is started before backToMain, and the order is saved and
					// the event posted after both calls.
					MyApplication.getInstance().backToMain();  //预约成功，回到主页
					
					ClockOrderDao.getInstance(GuahaoFinishActivity.this).insertClockOrder(orderEntity);
					EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderSucc"));
				}
				
				// This overload handles a failure whose body was parsed as JSON; ErrorUtil builds
				// the toast from that body.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("reserveOrderFailO", statusCode + ", ");
					loadDialog.dismiss();
					ErrorUtil.showErrorToast(GuahaoFinishActivity.this, errorResponse, ToastUtil.BOTTOM);
				}
				
				// This overload handles a failure whose body is plain text, which gets a generic
				// retry message instead.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("reserveOrderFailS", statusCode + ", ");
					loadDialog.dismiss();
					ToastUtil.showNormalToast(GuahaoFinishActivity.this, "提交失败，请稍后重试");
				}
			});
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void sendVerifyCode() {
		// The countdown runs for 99000 ms in 1000 ms steps, which is 99 ticks of one second, and
		// drives tv_getVerifyCode; it starts before the request returns.
		myCountTimer = new MyCountDownTimer(99000L, 1000L, tv_getVerifyCode);
		myCountTimer.start();
		WebService.getInstance().postReserveVerifyCode(this, sourceInfoEntity.getId(), orderPatient.getId(), 
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					LogUtils.d("reserveVerifySucc", statusCode + ", " + response.toString());
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("reserveVerifyFail", statusCode + ", ");
					// On failure the timer's helper gets the error body so the send-code view can
					// be handled by MyCountDownTimer.
					myCountTimer.sendVerifyCodeFailJsonObject(myCountTimer, GuahaoFinishActivity.this, tv_getVerifyCode, errorResponse);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.e("reserveVerifyFail", statusCode + ", ");
					myCountTimer.sendVerifyCodeFailString(myCountTimer, GuahaoFinishActivity.this, tv_getVerifyCode, responseString);
				}
			});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is null only if sendVerifyCode never ran, since loadData calls it during
		// onCreate.
		if(myCountTimer != null) {
			myCountTimer.cancel();
		}
	}
}
