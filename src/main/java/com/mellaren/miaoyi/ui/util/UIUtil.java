/*
 * Static helpers shared by screens: a spinner dialog, starting the login and in-app web screens,
 * and actions on a doctor's hospital. The three hospital helpers find the hospital through
 * getHospital and return when the doctor, department or hospital is missing. The helpers that
 * launch outside apps catch a failed start and show a toast instead.
 */
package com.mellaren.miaoyi.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.ui.activity.HospitalMapActivity2;
import com.mellaren.miaoyi.ui.activity.LoginActivity;
import com.mellaren.miaoyi.ui.activity.WebActivity;
import com.mellaren.miaoyi.utils.ToastUtil;

/**
 * 界面跳转和常用对话框
 */
public class UIUtil {

    /**
     * 显示加载对话框（msg为null时只显示进度圈），返回已显示的对话框，由调用者dismiss
     */
    public static Dialog showLoadingDialog(Context context, String msg) {
        // Touching outside does not close the dialog; whether the back key cancels it is left to
        // the caller, as LoadingUtil decides.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 进入登录页
     */
    public static void goToLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 在应用内的网页页面打开url
     */
    public static void goToWebActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The address travels in the "URL" extra.
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    /**
     * 用浏览器打开链接
     */
    public static void openLink(Context context, String url) {
        try {
            // startActivity throws when no app can handle the link; the catch turns that into a
            // toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showNormalToast(context, "没有可以打开链接的应用");
        }
    }

    /**
     * 拨打电话确认框，确认后进入拨号界面
     *
     * @param title 标题，为null时显示“拨打电话”
     * @param phone 电话号码
     */
    public static void showDialogCall(final Context context, String title, final String phone) {
        // Only a null title gets the default; an empty string is shown as it is.
        new AlertDialog.Builder(context)
                .setTitle(title == null ? "拨打电话" : title)
                .setMessage(phone)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showNormalToast(context, "无法拨打电话");
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 拨打医生所在医院的电话
     */
    public static void callHospital(Context context, DoctorEntity doctorEntity) {
        HospitalEntity hospital = getHospital(doctorEntity);
        // A missing hospital ends quietly, while a missing phone number tells the user.
        if (hospital == null) {
            return;
        }
        if (TextUtils.isEmpty(hospital.getPhone())) {
            ToastUtil.showNormalToast(context, "暂无医院电话");
            return;
        }
        showDialogCall(context, null, hospital.getPhone());
    }

    /**
     * 打开医生所在医院的官网
     */
    public static void openHospitalWebsite(Context context, DoctorEntity doctorEntity) {
        HospitalEntity hospital = getHospital(doctorEntity);
        // A missing or empty website returns without any feedback.
        if (hospital == null || TextUtils.isEmpty(hospital.getWebsite())) {
            return;
        }
        String website = hospital.getWebsite().trim();
        if (!website.startsWith("http://") && !website.startsWith("https://")) {
            website = "http://" + website;
        }
        openLink(context, website);
    }

    /**
     * 在地图上显示医生所在医院及路线
     */
    public static void openHospitalMap(Context context, DoctorEntity doctorEntity) {
        HospitalEntity hospital = getHospital(doctorEntity);
        if (hospital == null) {
            return;
        }
        Intent intent = new Intent(context, HospitalMapActivity2.class);
        // The whole hospital object is passed in the "hospital" extra.
        intent.putExtra("hospital", hospital);
        context.startActivity(intent);
    }

    /**
     * 医生所在的医院；医生信息还没加载（为null）或没有科室/医院时返回null
     */
    private static HospitalEntity getHospital(DoctorEntity doctorEntity) {
        // Covers a null doctor or department; a department without a hospital gives null through
        // the return below.
        if (doctorEntity == null || doctorEntity.getDepartment() == null) {
            return null;
        }
        return doctorEntity.getDepartment().getHospital();
    }
}
