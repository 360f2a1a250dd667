/*
 * Thin facade in the ui package: each method hands off to ui.util.UIUtil, so both classes show the
 * same dialog and open the same screens; the service terms open as WebService.SERVICE in the
 * in-app web page, not in a browser.
 */
package com.mellaren.miaoyi.ui;

import android.app.Dialog;
import android.content.Context;

import com.mellaren.miaoyi.service.WebService;

/**
 * 界面工具（与 ui.util.UIUtil 相同的方法转给它处理）
 */
public class UIUtil {

    /**
     * 显示加载对话框，见 {@link com.mellaren.miaoyi.ui.util.UIUtil#showLoadingDialog(Context, String)}
     */
    public static Dialog showLoadingDialog(Context context, String msg) {
        return com.mellaren.miaoyi.ui.util.UIUtil.showLoadingDialog(context, msg);
    }

    /**
     * 进入登录页
     */
    public static void goToLoginActivity(Context context) {
        com.mellaren.miaoyi.ui.util.UIUtil.goToLoginActivity(context);
    }

    /**
     * 查看服务条款（免责条款）
     */
    public static void goToServiceActivity(Context context) {
        com.mellaren.miaoyi.ui.util.UIUtil.goToWebActivity(context, WebService.SERVICE);
    }
}
