/*
 * Drives the countdown on a verification-code button. Each tick disables the button and shows the
 * whole seconds left. When the countdown finishes, or a send fails and the failure methods cancel
 * the timer, the button is enabled again with the resend caption.
 */
package com.mellaren.miaoyi.model;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 获取验证码按钮的倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后恢复为“重新获取”
 */
public class MyCountDownTimer extends CountDownTimer {

    private static final String TEXT_RESEND = "重新获取";

    private TextView mTextView;

    /**
     * @param millisInFuture    倒计时总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     * @param textView          显示倒计时的按钮
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates, so 59,999 ms left shows "59秒后重新获取".
        mTextView.setText(millisUntilFinished / 1000 + "秒后" + TEXT_RESEND);
    }

    @Override
    public void onFinish() {
        resetTextView(mTextView);
    }

    /**
     * 验证码发送失败（非JSON的返回）：停止倒计时，恢复按钮，提示失败
     */
    public void sendVerifyCodeFailString(MyCountDownTimer timer, Context context, TextView textView,
            String responseString) {
        // Cancelling before the reset stops any later tick from disabling the button again and
        // overwriting the caption.
        timer.cancel();
        resetTextView(textView);
        // A null body makes ErrorUtil show its toast without a server message.
        ErrorUtil.showErrorToast(context, null, ToastUtil.BOTTOM);
    }

    /**
     * 验证码发送失败（JSON的返回）：停止倒计时，恢复按钮，按返回的错误提示
     */
    public void sendVerifyCodeFailJsonObject(MyCountDownTimer timer, Context context, TextView textView,
            JSONObject errorResponse) {
        timer.cancel();
        resetTextView(textView);
        ErrorUtil.showErrorToast(context, errorResponse, ToastUtil.BOTTOM);
    }

    /**
     * Shared by onFinish and both failure paths; setEnabled(true) undoes the setEnabled(false)
     * applied on every tick.
     */
    private static void resetTextView(TextView textView) {
        textView.setText(TEXT_RESEND);
        textView.setEnabled(true);
    }
}
