/*
 * Derives an order's display status from its numeric status, comment flag and appointment slot,
 * and schedules or cancels a reminder alarm per order. getOrderStatus uses isBeforeOrderTime to
 * split uncommented orders into upcoming and past. getAlarmClockTime computes a reminder moment a
 * caller can pass to createAlarm. cancelAlarm removes that order's alarm by reusing the same
 * request code.
 */
package com.mellaren.miaoyi.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mellaren.miaoyi.service.AlarmReceiver;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class OrderUtil {
    /**
     * Status -1 gives "已取消". Status 0 gives "已完成" when commented, otherwise "待就诊" while the slot
     * is still ahead or "待评价" once it has passed. Any other status yields "".
     */
    public static String getOrderStatus(OrderEntity orderEntity) {
        String status = "";
        if (orderEntity.getStatus() == -1) {
            status = "已取消";
        } else if (orderEntity.getStatus() == 0) {
            if (orderEntity.isCommentFlag()) {
                status = "已完成";
            } else {
                if (isBeforeOrderTime(orderEntity.getSourceSnapshot().getSourceDate(), CommonUtil.dateForYMD, orderEntity.getSourceSnapshot().getAMorPM())) {
                    status = "待就诊";
                } else {
                    status = "待评价";
                }
            }
        }
        return status;
    }

    //就诊日期是否在当前日期之后
    public static boolean isBeforeOrderTime(String msgTime, SimpleDateFormat myFormat, String ampmEve) {
        boolean result = false;
        // Expects UTC timestamps with milliseconds and a literal Z. Input in any other shape
        // throws ParseException, which is caught below, so the method returns false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        //设置时区为UTC
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = dateFormat.parse(msgTime);
            // Formatting both dates through myFormat and parsing them back drops any fields
            // myFormat omits, so the comparison below works at myFormat's granularity.
            String orderTimeFormat = myFormat.format(date);
            String currentTimeFormat = myFormat.format(new Date());

            //获取当前时间
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Hour of day in the device's default time zone; it matters only when both dates fall
            // on the same formatted day.
            int currHour = cal.get(Calendar.HOUR_OF_DAY);
            LogUtils.d("orderDate", orderTimeFormat + ", "
                    + currentTimeFormat + ", " + currHour);

            if (myFormat.parse(currentTimeFormat).before(myFormat.parse(orderTimeFormat))) {
                result = true;
            } else if (myFormat.parse(currentTimeFormat).equals(myFormat.parse(orderTimeFormat))) {
                // On the same day, a morning slot counts as ahead before 12:00, an afternoon slot
                // before 18:00 and an evening slot before 22:00. For example, an afternoon slot
                // checked at hour 15 gives true and at hour 18 gives false. Any other label leaves
                // the result false.
                if (ampmEve.equals("上午")) {
                    if (currHour < 12) {
                        result = true;
                    }
                } else if (ampmEve.equals("下午")) {
                    if (currHour < 18) {
                        LogUtils.d("orderDate", "下午");
                        result = true;
                    }
                } else if (ampmEve.equals("晚上")) {
                    if (currHour < 22) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //是否可以取消 false(不可以取消)
    public static boolean isCancelable(String msgTime) {
        boolean result = false;
        try {
            // A visit on day D can be cancelled until 12:00 of day D-1 in the default time zone.
            // From that noon onward, or if msgTime fails to parse, the result is false.
            String yesterday = new DateTime(msgTime).minusDays(1).toString("yyyy-MM-dd"); //过去一天
            String twelve = yesterday + "T12:00"; //过去一天的12:00
            DateTime dtTwelve = new DateTime(twelve); //时间转换
            DateTime dtCurr = new DateTime(new Date());
            if (dtCurr.isBefore(dtTwelve)) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //闹钟时间
    public static long getAlarmClockTime(String clockTime) {
        long triggerAtMills = -1;
        try {
            // The reminder fires at 16:00 on the day before the visit; -1 is returned when
            // clockTime cannot be parsed.
            String yesterday = new DateTime(clockTime).minusDays(1).toString("yyyy-MM-dd"); //过去一天
            String sixteen = yesterday + "T16:00"; //过去一天的16:00
            DateTime dtSixteen = new DateTime(sixteen);
            triggerAtMills = dtSixteen.getMillis();
            LogUtils.d("triggerAtMills", triggerAtMills + " 就诊提醒时间：" + CommonUtil.dateForYMD_HM.format(new Date(triggerAtMills)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return triggerAtMills;
    }

    //设置noticeAlarm
    public static void createAlarm(Context context, OrderEntity orderEntity, long clockTime) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("OrderEntity", orderEntity);
        // The request code is the order id, and FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent for that id, so rescheduling an order keeps one reminder per order.
        PendingIntent sender = PendingIntent.getBroadcast(context, orderEntity.getId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        LogUtils.d("clockTime", clockTime + " 闹钟时间：" + CommonUtil.dateForYMD_HM.format(new Date(clockTime)));
        // RTC_WAKEUP treats clockTime as wall-clock milliseconds and wakes the device to deliver
        // the broadcast.
        am.set(AlarmManager.RTC_WAKEUP, clockTime, sender);
    }

    public static void cancelAlarm(Context context, int orderId) {
        // Builds an intent with the same component and request code as createAlarm. Extras take no
        // part in PendingIntent matching, so this targets the alarm set for orderId.
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, orderId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
