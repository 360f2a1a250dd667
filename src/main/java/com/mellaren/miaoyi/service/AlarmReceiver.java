/*
 * Turns an alarm broadcast for an appointment into a status-bar reminder. The broadcast must carry
 * a serialized OrderEntity under "OrderEntity" whose source snapshot includes doctor, department
 * and hospital. The date, half-day label, doctor name and hospital name fill the notification, and
 * tapping it opens MainActivity.
 */
package com.mellaren.miaoyi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OrderEntity orderEntity = (OrderEntity) intent.getSerializableExtra("OrderEntity");
        LogUtils.d("orderAlarm",orderEntity.getId() + ",");
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the order id as the request code gives each order its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces any earlier one for the same order.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                orderEntity.getId(), mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_25x25)
                .setTicker("就诊提醒")
                .setContentTitle("就诊提醒：" + orderEntity.getSourceSnapshot().getDateFormat() + " " + orderEntity.getSourceSnapshot().getAMorPM())
                .setContentText(orderEntity.getSourceSnapshot().getDoctor().getName() + " " +orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital().getName())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The order id is also the notification id, so a second alarm for the same order replaces
        // its reminder instead of adding another; FLAG_AUTO_CANCEL above removes it once tapped.
        nm.notify(orderEntity.getId(), notification);
    }
}
