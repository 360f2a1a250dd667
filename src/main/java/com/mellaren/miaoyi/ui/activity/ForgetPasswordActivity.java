/*
 * Resets a forgotten password in steps driven by onClick. Typing a phone number enables the
 * send-code label only when the entry could be a mobile number. Tapping the label asks the server
 * whether the number is registered, and only a registered number goes on to sendVerifyCode, which
 * starts a countdown on the label and requests a code. Submit checks the phone, code and new
 * password on the device, then posts all three; on success the screen returns RESULT_OK with the
 * phone and new password. The countdown timer is the only state kept across calls, and onDestroy
 * cancels it.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.LoadingUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private Button btn_submit = null;
    private EditText et_phone = null, et_verifyCode = null;
    private TextView tv_sendVerifyCode = null;
    private EditText et_newPwd = null;
    
    /**
     * Created anew on each registration check that finds the number registered; it stays null
     * until then, which is why onDestroy tests it before cancelling.
     */
    private MyCountDownTimer myCountTimer = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_forget_password);
        
        initUI();
        initListener();
    }
    
    private void initUI() {
        iv_back = (ImageView)findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        
        btn_submit = (Button)findViewById(R.id.forgetPwd_btn_submit);
        btn_submit.setOnClickListener(this);
        
        et_phone = (EditText)findViewById(R.id.forgetPwd_et_phone);
        et_verifyCode = (EditText)findViewById(R.id.forgetPwd_et_verifyCode);
        tv_sendVerifyCode = (TextView)findViewById(R.id.forgetPwd_sendVerifyCode);
        tv_sendVerifyCode.setOnClickListener(this);
        
        et_newPwd = (EditText) findViewById(R.id.forgetPwd_et_newPwd);
    }
    
    @Override
    public void onClick(View v) {
        // Back is handled before the network check, so leaving the screen always works offline.
        if(v.getId() == R.id.img_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(!CommonUtil.checkNetState(this)) {
            ToastUtil.showNetworkErrorInCenter(this);
        } else {
            // Each action reads the fields at tap time. The send label passes the trimmed phone to
            // the registration check, while submit reads and validates all three fields itself.
            switch(v.getId()) {
            case R.id.forgetPwd_sendVerifyCode:
                checkIsRegister(et_phone.getText().toString().trim());
                break;
                
            case R.id.forgetPwd_btn_submit:
                submit();
                break;
            }
        }
    }
    
    private void initListener() {
        // Keeps the send-code label disabled unless the entry looks like a mobile number. Only
        // length and first character are checked, on every edit: eleven characters starting with 1
        // enable it, while ten characters, or eleven starting with 2, disable it.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = et_phone.getText().toString().trim();
                
                if(!phone.equals("") && phone.length() == 11 && phone.substring(0, 1).equals("1")) {
                    tv_sendVerifyCode.setEnabled(true);
                } else {
                    tv_sendVerifyCode.setEnabled(false);
                }
            }
        });
    }
    
    private void submit() {
        final String phoneNum = et_phone.getText().toString().trim();
        
        // Checks run in field order and stop at the first failure. Each toast closes the keyboard
        // and names the failing field, so no request is sent unless all three checks pass.
        if(TextUtils.isEmpty(phoneNum) || !CommonUtil.isPhoneNumberRight(phoneNum)) {
            ToastUtil.showToastCloseKeyboard(this, getString(R.string.phonenum_illegal), et_phone, -1);
            return;
        }
        
        final String verifyCode = et_verifyCode.getText().toString().trim();
        if(TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastCloseKeyboard(this, getString(R.string.verifycode_warn), et_verifyCode, -1);
            return;
        }
        
        final String newPwd = et_newPwd.getText().toString().trim();
        if(TextUtils.isEmpty(newPwd) || !CommonUtil.isPwdLegal(newPwd)) {
            ToastUtil.showToastCloseKeyboard(this, "新密码格式不正确", et_newPwd, -1);
            return;
        }
        
        // onStart shows a loading dialog tied to this handler, and every success and failure path
        // below stops it.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingUtil.startLoading(ForgetPasswordActivity.this, this, "修改中", true);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtils.d("forgetPwdSucc", response.toString());
                
                ToastUtil.showNormalToast(ForgetPasswordActivity.this, "修改密码成功");
                
                LoadingUtil.stopLoading();
                
                // The phone and new password go back as extras "phone" and "pwd" with RESULT_OK,
                // so a screen that started this one for a result can read them.
                Intent intent = new Intent();
                intent.putExtra("phone", phoneNum);
                intent.putExtra("pwd", newPwd);
                setResult(RESULT_OK, intent);
                finish();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e("forgetPwdFail", statusCode+", ");
                
                LoadingUtil.stopLoading();
                ToastUtil.showNormalToast(ForgetPasswordActivity.this, "修改失败，请稍后重试");
            }
            
            @Override
            public void onFailure(
                int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("forgetPwdFail", statusCode+", ");
                
                LoadingUtil.stopLoading();
                ToastUtil.showNormalToast(ForgetPasswordActivity.this, "修改失败，请稍后重试");
            }
        };
        
        WebService.getInstance().postForgetPwd(this, phoneNum, verifyCode, newPwd, handler);
    }
    
    private void checkIsRegister(final String phone) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingUtil.startLoading(ForgetPasswordActivity.this, this, "验证中", true);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtils.d("checkPhoneSucc", response.toString());
                LoadingUtil.stopLoading();
                
                // A true "available" flag means no account uses this number, so no code is sent.
                // False, or a missing key, which optBoolean reads as false, means the number is
                // registered, and the code request follows.
                boolean available = response.optBoolean("available");
                if(available) {
                    ToastUtil.showNormalToast(ForgetPasswordActivity.this, "该手机号尚未注册");
                } else {
                    sendVerifyCode();
                }
            }
            
            @Override
            public void onFailure(
                int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LoadingUtil.stopLoading();
                ToastUtil.showToastInCenter(ForgetPasswordActivity.this, "请求失败，请稍后重试");
            }
            
            @Override
            public void onFailure(
                int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingUtil.stopLoading();
                ToastUtil.showToastInCenter(ForgetPasswordActivity.this, "请求失败，请稍后重试");
            }
        };
        
        WebService.getInstance().getCheckPhone(phone, handler);
    }
    
    /**
     * 发送验证码的请求
     */
    private void sendVerifyCode() {
        // 99000 ms with 1000 ms ticks gives 99 one-second ticks on the send label. The countdown
        // starts before the request is sent, and both failure handlers pass the timer to its own
        // helpers with the server's text or JSON.
        myCountTimer = new MyCountDownTimer(99000, 1000, tv_sendVerifyCode);
        myCountTimer.start();
        
        JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtils.d("sendVerifyCodeSucc", responseString.toString());
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtils.d("sendVerifyCodeSucc", statusCode + ", " );
            }
            
            @Override
            public void onFailure(
                int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e("sendVerifyCodeFail", statusCode+" ,");
                myCountTimer.sendVerifyCodeFailString(myCountTimer, ForgetPasswordActivity.this,
                    tv_sendVerifyCode, responseString);
            }
            
            @Override
            public void onFailure(
                int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("sendVerifyCodeFail", statusCode+" ,");
                
                myCountTimer.sendVerifyCodeFailJsonObject(myCountTimer, ForgetPasswordActivity.this,
                    tv_sendVerifyCode, errorResponse);
            }
        };
        
        WebService.getInstance().postSendVerifyCode(this, et_phone.getText().toString(), httpHandler);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when no code was ever requested. Otherwise the countdown is cancelled so it
        // stops ticking once the screen is destroyed.
        if(myCountTimer != null) {
            myCountTimer.cancel();
        }
    }
}
