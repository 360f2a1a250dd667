/*
 * Static helpers shared across the app: a network check, shared date formats, conversion of server
 * UTC timestamps to display strings, ID-card and phone handling, password checks, trimming of
 * decimal strings, and storage queries delegated to CameraActivityUtil. The validators return
 * false for null rather than throwing.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mellaren.miaoyi.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 常用工具：网络状态、日期格式、身份证/手机号/密码格式等
 */
public class CommonUtil {

    /** 2016-03-15，接口参数和数据库日期列都用这个格式 */
    public static final SimpleDateFormat dateForYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /** 03月15日 */
    public static final SimpleDateFormat dateForMD = new SimpleDateFormat("MM月dd日", Locale.CHINA);
    /** 03月15日 星期二 */
    public static final SimpleDateFormat dateForMDW = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
    /** 2016-03-15 16:00 */
    public static final SimpleDateFormat dateForYMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /** 2016-03-15 星期二 */
    public static final SimpleDateFormat dateForYMD_W = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);
    /** 2016年03月15日 */
    public static final SimpleDateFormat dateForYMD_chinese = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    /** 服务器返回的时间格式（UTC） */
    private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** 大陆手机号：1开头的11位数字 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /** 密码：6-16位字母或数字 */
    private static final Pattern PWD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetState(Context context) {
        // A missing connectivity service or no active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把服务器的UTC时间（yyyy-MM-dd'T'HH:mm:ss.SSS'Z'）按本机时区转换成指定格式。
     * 为空或格式不对时返回空字符串。
     */
    public static String formatMsgTime(String msgTime, SimpleDateFormat myFormat) {
        if (TextUtils.isEmpty(msgTime)) {
            return "";
        }
        // A new parser is built on each call. Its UTC zone makes the literal 'Z' read as UTC, and
        // the result is printed in myFormat's zone, which is the device default for the shared
        // formats: 08:00 UTC becomes 16:00 on a UTC+8 device.
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.CHINA);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = serverFormat.parse(msgTime);
            return myFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.e("formatMsgTime", "unparseable time: " + msgTime);
            return "";
        }
    }

    /**
     * 身份证号末位的小写x转成大写X
     */
    public static String exChange(String idCard) {
        // Only a trailing lowercase x is changed; null and other endings pass through unchanged.
        if (idCard != null && idCard.endsWith("x")) {
            return idCard.substring(0, idCard.length() - 1) + "X";
        }
        return idCard;
    }

    /**
     * 身份证号脱敏显示：保留前4位和后4位，中间用*代替
     */
    public static String formatIDCard(String idCard) {
        // Values of 8 characters or fewer are returned unchanged; an 18-character number keeps 4
        // characters, then 10 stars, then the last 4.
        if (idCard == null || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idCard.substring(idCard.length() - 4));
        return sb.toString();
    }

    /**
     * 是否是正确的手机号（大陆11位手机号）
     */
    public static boolean isPhoneNumberRight(String phoneNum) {
        // Requires a leading 1, a second digit from 3 to 9 and nine more digits; spaces or a
        // country prefix make it fail.
        return phoneNum != null && PHONE_PATTERN.matcher(phoneNum).matches();
    }

    /**
     * 密码是否合法：6-16位字母或数字
     */
    public static boolean isPwdLegal(String pwd) {
        return pwd != null && PWD_PATTERN.matcher(pwd).matches();
    }

    /**
     * 去掉小数末尾多余的0和小数点，如 "14.00" → "14"，"14.50" → "14.5"
     */
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are changed, so "100" keeps its zeros
        // and ".50" is returned as is.
        if (s != null && s.indexOf(".") > 0) {
            // Strips trailing zeros: "14.50" becomes "14.5", and "14.00" becomes "14.", whose dot
            // the next line removes.
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSDCard() {
        return CameraActivityUtil.hasSDCard();
    }

    /**
     * 存储根目录（以/结尾）
     */
    public static String getRootFilePath() {
        return CameraActivityUtil.getRootFilePath();
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isInstallByread(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // the false path.
        try {
            MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
