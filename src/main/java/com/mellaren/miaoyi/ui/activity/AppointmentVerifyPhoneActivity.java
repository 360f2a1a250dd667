/*
 * Runs the SMS check for an appointment: it sends a code to the patient's phone, reads the typed
 * code and submits the reservation. loadData reads the source and patient extras, shows the masked
 * phone number, and immediately calls sendVerifyCode, which starts a 99-second countdown on the
 * send-code text and requests a code. submit posts the source, patient id and code; on success the
 * response becomes an OrderEntity that is forwarded to AppointmentSuccActivity, stored through
 * ClockOrderDao and announced on EventBus as "orderSucc". The timer field lets onDestroy cancel
 * the most recently started countdown.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 门诊预约获取验证码
 */

public class AppointmentVerifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private Button btn_submit;
    private TextView tv_tip, tv_getVerifyCode, tv_source;
    private EditText et_verifyCode;
    /**
     * Holds the latest countdown started by sendVerifyCode so onDestroy can cancel it.
     */
    private MyCountDownTimer myCountTimer = null;

    /**
     * Set in loadData from the Intent extras; sendVerifyCode and submit both read it and
     * orderPatient, so loadData must run before either.
     */
    private SourceInfoEntity sourceInfoEntity;
    private PatientEntity orderPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appo_verify_phone);
        initUI();
        loadData();
    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        tv_tip = (TextView) findViewById(R.id.verifyPhone_tv_tip);
        et_verifyCode = (EditText) findViewById(R.id.verifyPhone_et_verifyCode);
        tv_getVerifyCode = (TextView) findViewById(R.id.verifyPhone_tv_sendVerifyCode);
        tv_getVerifyCode.setOnClickListener(this);
        tv_source = (TextView) findViewById(R.id.verifyPhone_tv_source);
        btn_submit = (Button) findViewById(R.id.verifyPhone_btn_submit);
        btn_submit.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verifyPhone_tv_sendVerifyCode:
                sendVerifyCode();
                break;
            case R.id.verifyPhone_btn_submit:
                submit();
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        Intent intent = getIntent();
        sourceInfoEntity = (SourceInfoEntity) intent.getSerializableExtra("sourceInfoEntity");
        orderPatient = (PatientEntity) intent.getSerializableExtra("patient");
        LogUtils.d("orderInfo", ", " + orderPatient.getPhone());

        // Numbers shorter than 11 characters are shown whole. Longer ones keep the first three
        // characters and everything from index 7, so "12345678901" shows as "123****8901".
        if (orderPatient.getPhone().length() < 11) {
            tv_tip.setText("已经向" + orderPatient.getPhone() + "发送了短信验证码");
        } else {
            // 隐藏手机号第4到7位
            tv_tip.setText("已经向" + orderPatient.getPhone().substring(0, 3) + "****" + orderPatient.getPhone().substring(7) + "发送了短信验证码");
        }

        // The first code is requested automatically; this must come after sourceInfoEntity and
        // orderPatient are read above.
        sendVerifyCode();

        // Finds the configured source type whose code equals this source's type and shows its
        // caption; the first match wins, and with no match tv_source keeps its layout text.
        for (ConfigEntity.SourceTypeEntity sourceTypeEntity : SharedPrefUtil.getConfigInfo().getSourceTypes()) {
            if (sourceInfoEntity.getSourceType().equals(sourceTypeEntity.getCode())) {
                tv_source.setText("此号源来自" + sourceTypeEntity.getCaption());
                break;
            }
        }
    }

    private void submit() {
        // Trimming makes whitespace-only input count as empty and triggers the field error below.
        final String verifyCode = et_verifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            et_verifyCode.setError("请输入验证码");
        } else {
            // The network check comes before the dialog, so no loading dialog is shown while
            // offline.
            if (!CommonUtil.checkNetState(this)) {
                ToastUtil.showNetworkError(AppointmentVerifyPhoneActivity.this);
            } else {
                // Every response callback dismisses this dialog, whether the request succeeds or
                // fails.
                final Dialog loadDialog = UIUtil.showLoadingDialog(AppointmentVerifyPhoneActivity.this, "提交中");
                /** 提交预约请求 */
                WebService.getInstance().postReserveOrder(this, sourceInfoEntity, orderPatient.getId(), verifyCode, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LogUtils.d("reserveOrderSucc", statusCode + ", " + response.toString());
                        loadDialog.dismiss();
                        // fastjson maps the response onto OrderEntity; the same object is then
                        // passed as a Serializable extra and stored.
                        OrderEntity orderEntity = JSON.parseObject(response.toString(), OrderEntity.class);
                        Intent intent = new Intent(AppointmentVerifyPhoneActivity.this, AppointmentSuccActivity.class);
                        intent.putExtra("orderEntity", orderEntity);
                        // The success screen is started before the order is saved and the event
                        // posted; this activity stays open, and the success screen's back action
                        // finishes the stacked activities.
                        startActivity(intent);

                        /** 预约成功提交后，插入到数据库中保存下来 */
                        ClockOrderDao.getInstance(AppointmentVerifyPhoneActivity.this).insertClockOrder(orderEntity);
                        /** 发送预约成功消息 */
                        EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderSucc"));
                    }

                    // Handles a failure whose body is not JSON; the overload below handles a JSON
                    // error body, and both give the user the same message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtils.e("reserveOrderFail", statusCode + ", ");
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(AppointmentVerifyPhoneActivity.this, "提交失败，请稍后重试");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        LogUtils.e("reserveOrderFail", statusCode + ", ");
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(AppointmentVerifyPhoneActivity.this, "提交失败，请稍后重试");
                    }
                });
            }
        }
    }

    /**
     * 请求验证码并开启定时器
     */
    private void sendVerifyCode() {
        // 99 * 1000 = 99000 ms total with a 1000 ms tick, so the countdown on tv_getVerifyCode
        // runs for 99 ticks. It starts before the request, so it runs even if sending fails.
        myCountTimer = new MyCountDownTimer(99 * 1000, 1000, tv_getVerifyCode);
        myCountTimer.start();

        /** 预约短信验证码 请求 */
        WebService.getInstance().postReserveVerifyCode(this, sourceInfoEntity.getId(), orderPatient.getId(), new JsonHttpResponseHandler() {
            // A successful send is only logged; the user waits for the SMS.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtils.d("reserveVerifySucc", statusCode + ", " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e("reserveVerifyFail", statusCode + ", ");
                ToastUtil.showNormalToast(AppointmentVerifyPhoneActivity.this, "验证码发送失败，请稍后重试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("reserveVerifyFail", statusCode + ", ");
                ToastUtil.showNormalToast(AppointmentVerifyPhoneActivity.this, "验证码发送失败，请稍后重试");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before any timer was created.
        if (myCountTimer != null)
            myCountTimer.cancel();
    }

}
