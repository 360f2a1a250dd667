/*
 * Resolves the app's distribution channel from the manifest meta-data entry UMENG_CHANNEL, maps it
 * to a display label through a private enum, and uses that label in Umeng analytics events and the
 * manual update check. getAppMetaData reads the raw value and getChineseChannel turns it into a
 * label. Each analysis method calls getChineseChannel again for every field that carries the
 * channel, so package info is reread each time. checkUpdate installs a listener that removes
 * itself once the check answers.
 */
package com.mellaren.miaoyi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UmengUtil {

    /**
     * Meta-data name looked up in the manifest; a build's channel value must be declared under
     * exactly this name.
     */
    public static final String UMENG_KEY = "UMENG_CHANNEL";

    /**
     * 获取渠道
     *
     * @param ctx 上下文
     * @return 渠道
     */
    public static String getAppMetaData(Context ctx) {
        if (ctx == null || TextUtils.isEmpty(UMENG_KEY)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();

            if (packageManager != null) {
                // Asks for this package's own ApplicationInfo with GET_META_DATA; without that
                // flag metaData is not filled in.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    // metaData is null when the manifest declares no meta-data at all, so that
                    // case returns null instead of throwing.
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString gives null when the key is missing or its value is not
                        // a String.
                        resultData = applicationInfo.metaData.getString(UMENG_KEY);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; the caller gets null, which getChineseChannel turns
            // into the failure label.
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Maps the raw channel to a label: null or empty gives "渠道获取失败", a value matching an
     * EnumChannel name gives that constant's getValue, and anything else gives "其他". For example
     * "xiaomi" becomes "XIAOMI" and yields "小米", while "foo" matches nothing and yields "其他".
     */
    public static String getChineseChannel(Context context) {
        String chineseName = "";
        String channel = getAppMetaData(context);
        if (TextUtils.isEmpty(channel)) {
            chineseName = "渠道获取失败";
        } else {
            for (EnumChannel enumChannel : EnumChannel.values()) {
                // Constant names are upper case and unique, so uppercasing the channel makes the
                // match case-insensitive and at most one constant can match even though the loop
                // does not stop early.
                if (channel.toUpperCase().equals(enumChannel.name())) {
                    chineseName = enumChannel.getValue();
                }
            }
        }
        // Still empty only when the channel was non-empty but matched no constant.
        if (TextUtils.isEmpty(chineseName)) {
            chineseName = "其他";
        }
        return chineseName;
    }

    /**
     * Channels known by constant name; a new channel needs an upper-case constant equal to the
     * manifest value uppercased, plus its label in getValue.
     */
    private enum EnumChannel {
        // miaoyi: miaoyi01, MIAOYI02, miaoyi03, miaoyi04, miaoyi05, miaoyi06
        // miaoyi07, miaoyi08

        YINGYONGBAO {
            @Override
            public String getValue() {
                return "应用宝";
            }
        }, QIHU360 {
            @Override
            public String getValue() {
                return "360手机助手";
            }
        }, WANDOUJIA {
            @Override
            public String getValue() {
                return "豌豆荚";
            }
        }, XIAOMI {
            @Override
            public String getValue() {
                return "小米";
            }
        }, HUAWEI {
            @Override
            public String getValue() {
                return "华为";
            }
        },
        YINGYONGHUI {
            @Override
            public String getValue() {
                return "应用汇";
            }
        },
        UMENG {
            @Override
            public String getValue() {
                return "友盟";
            }
        },
        MIAOYI01 {
            @Override
            public String getValue() {
                return "miaoyi01";
            }
        },
        MIAOYI02 {
            @Override
            public String getValue() {
                return "miaoyi02";
            }
        },
        MIAOYI03 {
            @Override
            public String getValue() {
                return "miaoyi03";
            }
        },
        MIAOYI04 {
            @Override
            public String getValue() {
                return "miaoyi04";
            }
        },
        MIAOYI05 {
            @Override
            public String getValue() {
                return "miaoyi05";
            }
        },
        MIAOYI06 {
            @Override
            public String getValue() {
                return "miaoyi06";
            }
        },
        MIAOYI07 {
            @Override
            public String getValue() {
                return "miaoyi07";
            }
        },
        MIAOYI08 {
            @Override
            public String getValue() {
                return "miaoyi08";
            }
        };

        public abstract String getValue();
    }

    /**
     * The listener must be set before update(context) is called so that it receives this check's
     * result.
     */
    public static void checkUpdate(final Context context) {
        final Dialog loadDialog = UIUtil.showLoadingDialog(context, "检查中");
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Dismissed before the switch so the dialog closes for every status, including
                // ones the switch ignores.
                loadDialog.dismiss();
                UmengUpdateAgent.setDefault();//重置监听器
                // Only statuses 0, 1 and 3 give feedback; any other status closes the dialog
                // silently.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1: // has no update
                        ToastUtil.showNormalToast(context, "已经是最新版");
                        break;
                    case 3: // time out
                        ToastUtil.showNormalToast(context, "检查失败，请检查网络连接");
                        break;
                    default:
                        break;
                }
            }
        });
        // Lets the check run on mobile data as well as Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(context);
    }

    /**
     * 注册分析
     *
     * @param context
     * @param phoneNum
     */
    public static void registerAnalysis(Context context, String phoneNum) {
        // The IMEI key holds the channel label and the device id joined by an underscore, so for a
        // XIAOMI build it starts with "小米_".
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put("PhoneNumber", phoneNum);
        map_value.put("IMEI", UmengUtil.getChineseChannel(context) + "_" + MyApplication.getInstance().getDeviceId_2());
        map_value.put("Address", SharedPrefUtil.getBaiduLoc().getAddress());
        map_value.put("Time", CommonUtil.dateForYMD_HM.format(new Date()));
        map_value.put("Channel", UmengUtil.getChineseChannel(context));
        // 手机号+渠道+时间+地址
        map_value.put("Detail", CommonUtil.dateForYMD_HM.format(new Date()) + "_" + phoneNum + "_"
                + UmengUtil.getChineseChannel(context) + "_" + SharedPrefUtil.getBaiduLoc().getAddress());
        // Sends the map under this event id with a value of 0; event id and keys go out as
        // written, so renaming them changes what the analytics side receives.
        MobclickAgent.onEventValue(context, "RegisterSuccess", map_value, 0);
    }

    /**
     * 认证分析
     *
     * @param context
     * @param phoneNum
     */
    public static void certificationAnalysis(Context context, String phoneNum) {
        // Same fields as registerAnalysis without Address, with the phone under Phone, sent as the
        // Authentication event.
        Map<String, String> map_value = new HashMap<>();
        map_value.put("Phone", phoneNum); // 手机号
        map_value.put("IMEI", UmengUtil.getChineseChannel(context) + "_" + MyApplication.getInstance().getDeviceId_2());
        map_value.put("Time", CommonUtil.dateForYMD_HM.format(new Date()));
        map_value.put("Channel", UmengUtil.getChineseChannel(context));
        // 手机号+渠道+时间
        map_value.put("Detail", CommonUtil.dateForYMD_HM.format(new Date()) + "_" + phoneNum + "_"
                + UmengUtil.getChineseChannel(context));
        MobclickAgent.onEventValue(context, "Authentication", map_value, 0);
    }

    /**
     * @param context
     * @param patientEntity
     */
    public static void bindingAnalysis(Context context, PatientEntity patientEntity, String code) {
        // patientEntity must be non-null because its getters are read directly; code is recorded
        // both as Type and inside Detail.
        Map<String, String> map_value = new HashMap<>();
        map_value.put("Phone", patientEntity.getPhone());
        map_value.put("IMEI", UmengUtil.getChineseChannel(context) + "_" + MyApplication.getInstance().getDeviceId_2());
        map_value.put("Time", CommonUtil.dateForYMD_HM.format(new Date()));
        map_value.put("Channel", UmengUtil.getChineseChannel(context));
        map_value.put("Type", code);
        map_value.put("Ids", "用户Id:" + patientEntity.getUserId() + "_患者Id:" + patientEntity.getId());
        // 手机号+渠道+时间
        map_value.put("Detail", CommonUtil.dateForYMD_HM.format(new Date()) + "_" + patientEntity.getPhone() + "_"
                + code + "_" + UmengUtil.getChineseChannel(context));
        MobclickAgent.onEventValue(context, "BindSource", map_value, 0);
    }

    /**
     * 下单成功分析
     *
     * @param context
     * @param orderId
     */
    public static void orderSuccAnalysis(Context context, int orderId, PatientEntity patientEntity) {
        // orderId + "" turns the int into text, and getPhone() + "" turns a null phone into the
        // string "null" instead of a null map value; patientEntity must be non-null.
        Map<String, String> map_value = new HashMap<>();
        map_value.put("OrderId", orderId + "");
        map_value.put("PhoneNumber", patientEntity.getPhone() + "");
        map_value.put("IMEI", UmengUtil.getChineseChannel(context) + "_" + MyApplication.getInstance().getDeviceId_2());
        map_value.put("Time", CommonUtil.dateForYMD_HM.format(new Date()));
        map_value.put("Address", SharedPrefUtil.getBaiduLoc().getAddress());
        map_value.put("Channel", UmengUtil.getChineseChannel(context));
        map_value.put("Ids", "订单id:" + orderId + "_用户id:" + patientEntity.getUserId() + "_患者id:" + patientEntity.getId());
        // PatientInfo joins time, phone, real name, channel label and stored address with
        // underscores, the address introduced by the order-address label.
        map_value.put(
                "PatientInfo",
                CommonUtil.dateForYMD_HM.format(new Date()) + "_" + patientEntity.getPhone() + "_"
                        + patientEntity.getRealName() + "_" + UmengUtil.getChineseChannel(context) + "_下单地址:"
                        + SharedPrefUtil.getBaiduLoc().getAddress());

        MobclickAgent.onEventValue(context, "OrderSuccess", map_value, 0);

    }

    /**
     * 取消订单分析
     *
     * @param context
     * @param orderId
     */
    public static void orderCancelAnalysis(Context context, int orderId,
            OrderEntity.ProfileSnapshotEntity.OrderPatientEntity patientEntity) {
        // Mirrors orderSuccAnalysis for the patient snapshot held in an OrderEntity, sending
        // OrderCancel with a cancel-address label in PatientInfo.
        Map<String, String> map_value = new HashMap<>();
        map_value.put("OrderId", orderId + "");
        map_value.put("PhoneNumber", patientEntity.getPhone() + "");
        map_value.put("IMEI", UmengUtil.getChineseChannel(context) + "_" + MyApplication.getInstance().getDeviceId_2());
        map_value.put("Time", CommonUtil.dateForYMD_HM.format(new Date()));
        map_value.put("Address", SharedPrefUtil.getBaiduLoc().getAddress());
        map_value.put("Channel", UmengUtil.getChineseChannel(context));
        map_value.put("Ids", "订单id:" + orderId + "_用户id:" + patientEntity.getUserId() + "_患者id:" + patientEntity.getId());
        map_value.put(
                "PatientInfo",
                CommonUtil.dateForYMD_HM.format(new Date()) + "_" + patientEntity.getPhone() + "_"
                        + patientEntity.getRealName() + "_" + UmengUtil.getChineseChannel(context) + "_取消订单地址:"
                        + SharedPrefUtil.getBaiduLoc().getAddress());
        MobclickAgent.onEventValue(context, "OrderCancel", map_value, 0);

    }
}
