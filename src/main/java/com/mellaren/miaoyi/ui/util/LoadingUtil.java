/*
 * Keeps at most one loading dialog in a static field. startLoading closes any earlier dialog
 * before showing a new one, and stopLoading or a back-key cancel clears the field. Requests and
 * dialog are linked only through the context passed to startLoading.
 */
package com.mellaren.miaoyi.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.utils.LogUtils;

/**
 * 网络请求时的加载对话框（同一时间只有一个）
 */
public class LoadingUtil {

    private static Dialog loadingDialog = null;

    /**
     * 在请求的 onStart 里显示加载对话框。
     *
     * @param context    发起请求的界面
     * @param handler    正在执行的请求的回调
     * @param msg        提示文字，可以为null
     * @param cancelable 能否按返回键取消；取消时一并取消用这个context发出的请求
     *                   （请求被取消后handler收到onCancel，不再收到结果）
     */
    public static void startLoading(final Context context, final AsyncHttpResponseHandler handler, String msg,
            boolean cancelable) {
        // Closing the earlier dialog first keeps the one-dialog rule when loads overlap.
        stopLoading();
        loadingDialog = UIUtil.showLoadingDialog(context, msg);
        loadingDialog.setCancelable(cancelable);
        if (cancelable) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // String.valueOf turns a null URI into the text "null" instead of failing.
                    LogUtils.d("loadingCancel", String.valueOf(handler.getRequestURI()));
                    // true lets requests already running be interrupted.
                    WebService.mClient.cancelRequests(context, true);
                    // The field is cleared only if it still points to this dialog, so a cancel
                    // cannot drop a newer dialog.
                    if (loadingDialog == dialog) {
                        loadingDialog = null;
                    }
                }
            });
        }
    }

    /**
     * 关闭加载对话框
     */
    public static void stopLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog is no longer showing, so a dialog
            // dismissed elsewhere does not stay in it.
            loadingDialog = null;
        }
    }
}
