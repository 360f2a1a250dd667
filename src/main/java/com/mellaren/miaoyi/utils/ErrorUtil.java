/*
 * Turns a server error response into a Chinese message and shows it as a toast at the requested
 * position. A "display" field takes precedence over "type". Known type codes get fixed messages,
 * and anything else, including a null response, falls back to a generic request-failed message.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;

import org.json.JSONObject;

public class ErrorUtil {
    /**
     * Error type codes matched against the response's "type" field. Only some of them get their
     * own message in showErrorToast; the rest get the generic text.
     */
    public static final String INVALID_ID_CARD = "INVALID_ID_CARD";
    public static final String ID_CARD_ALREADY_EXIST = "ID_CARD_ALREADY_EXIST";
    public static final String WRONG_PVC = "WRONG_PVC";
    public static final String WRONG_PASSWORD = "WRONG_PASSWORD";
    public static final String PHONE_ALREADY_USED = "PHONE_ALREADY_USED";
    public static final String WRONG_USER_OR_PASSWORD = "WRONG_USER_OR_PASSWORD";
    public static final String NO_SUCH_ORDER = "NO_SUCH_ORDER";
    public static final String CAN_NOT_COMMENT = "CAN_NOT_COMMENT";
    
    public static final String EXCEED_MAX_PVC_PER_DAY = "EXCEED_MAX_PVC_PER_DAY";
    public static final String INVALID_DOCTOR_ID = "INVALID_DOCTOR_ID";
    public static final String FAIL = "FAIL";
    public static final String INVALID_REQUEST = "INVALID_REQUEST";
    public static final String SOURCE_PROFILE_ALREADY_EXIST = "SOURCE_PROFILE_ALREADY_EXIST";
    public static final String NO_PROFILE = "NO_PROFILE";
    public static final String USER_NOT_EXIST = "USER_NOT_EXIST";
    public static final String EXCEED_MAX_PROFILE_N = "EXCEED_MAX_PROFILE_N";

    /**
     * Example: {"type":"WRONG_PVC"} shows the incorrect-verification-code message, while
     * {"display":"x","type":"WRONG_PVC"} shows x.
     */
    public static void showErrorToast(Context context, JSONObject response, int toastPosition) {
        String text = "请求失败，请稍后再试";

        if (response == null) {
            text = "请求失败，请稍后再试";
        } else if (response.has("display")) {
            // The server's text is shown unchanged and wins over any type code.
            text = response.optString("display");
        } else if (response.has("type")) {
            // The comparison is case-sensitive. An unknown or empty type falls through to the
            // generic message.
            String type = response.optString("type");
            if (type.equals(INVALID_ID_CARD)) {
                text = "身份证号码不正确";
            } else if (type.equals(ID_CARD_ALREADY_EXIST)) {
                text = "该身份证已被占用";
            } else if (type.equals(WRONG_PVC)) {
                text = "验证码不正确";
            } else if (type.equals(WRONG_PASSWORD)) {
                text = "密码不正确";
            } else if (type.equals(PHONE_ALREADY_USED)) {
                text = "该手机号已被占用";
            } else if (type.equals(WRONG_USER_OR_PASSWORD)) {
                text = "用户名或密码有误";
            } else if (type.equals(NO_SUCH_ORDER)) {
                text = "订单不存在";
            } else if (type.equals(CAN_NOT_COMMENT)) {
                text = "暂时不能评论";
            } else if (type.equals(EXCEED_MAX_PVC_PER_DAY)) {
                text = "您今天的验证码发送次数已达上限";
            } else if (type.equals(EXCEED_MAX_PROFILE_N)) {
                text = "您添加的就诊人数已达上限";
            } else {
                text = "请求失败，请稍后再试";
            }
        }

        // BOTTOM and any other value use the normal toast.
        switch (toastPosition) {
            case ToastUtil.TOP:
                ToastUtil.showToastInTop(context, text);
                break;
            case ToastUtil.CENTER:
                ToastUtil.showToastInCenter(context, text);
                break;
            case ToastUtil.BOTTOM:
                ToastUtil.showNormalToast(context, text);
                break;

            default:
                ToastUtil.showNormalToast(context, text);
                break;
        }
    }
}
