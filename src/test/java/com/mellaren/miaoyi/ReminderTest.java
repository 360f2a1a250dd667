/*
 * Checks the visit reminders. Loading the order list stores each pending order through
 * ClockOrderDao and sets an RTC_WAKEUP alarm for 16:00 on the day before the visit; when it fires,
 * AlarmReceiver posts a notification that opens MainActivity. Cancelling an order, a visit that
 * has passed, and logout each take alarms away. Orders are booked on the server through the
 * OrderTest helpers before login, so the app learns of them only when the list loads. Alarm counts
 * are read from Robolectric's shadow AlarmManager, so they show what the app has scheduled and not
 * cancelled.
 */
package com.mellaren.miaoyi;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ClockOrderEntity;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.service.AlarmReceiver;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.OrderActivity;
import com.mellaren.miaoyi.ui.activity.OrderDetailActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReminderTest extends AppTest {

    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context c) {
        // Answers the alarms still scheduled on the shadow AlarmManager. Cancelled ones drop out,
        // which is how the tests see a reminder removed.
        return Shadows.shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The reminder time the app promises: 16:00 on the day before the visit. */
    static long dayBefore16(JSONObject order) {
        // Keeps only the first ten characters of sourceDate, the date part. A visit on day D gives
        // D minus one day at 16:00 in the system zone, as epoch milliseconds, to compare with
        // getTriggerAtMs.
        LocalDate visit = LocalDate.parse(order.getJSONObject("sourceSnapshot").getString("sourceDate").substring(0, 10));
        return visit.minusDays(1).atTime(16, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void aPendingOrderIsRemindedTheDayBeforeUntilItIsCancelled() {
        String[] u = OrderTest.user("孙八");
        OrderTest.bind(u, "yyxt");
        JSONObject booked = OrderTest.book(u, 107);
        login(u[0], "abc123");
        OrderActivity orders = OrderTest.openOrders();

        // the list stored the pending order and set its alarm
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms(orders);
        assertEquals(1, set.size());
        ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(dayBefore16(booked), alarm.getTriggerAtMs());
        // The alarm's PendingIntent targets AlarmReceiver, which is what turns the alarm into a
        // notification.
        assertEquals(AlarmReceiver.class.getName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the alarm goes off: a notification that opens the app
        Shadows.shadowOf((AlarmManager) orders.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        JSONObject doctor = booked.getJSONObject("sourceSnapshot").getJSONObject("doctor");
        assertTrue(Shadows.shadowOf(shown.get(0)).getContentTitle().toString().startsWith("就诊提醒："));
        // The notification text is the doctor's name, a space, then the hospital name, both taken
        // from the booking's sourceSnapshot.
        assertEquals(doctor.getString("name") + " " + doctor.getJSONObject("department").getJSONObject("hospital").getString("name"),
                Shadows.shadowOf(shown.get(0)).getContentText().toString());
        ShadowPendingIntent open = Shadows.shadowOf(shown.get(0).contentIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());

        // cancelling the order takes its reminder away
        OrderDetailActivity detail = OrderTest.openDetail(orders, 0);
        click(detail, R.id.order_detail_btn_bottom);
        // Pressing the dialog's negative button cancels the order here, and that also removes its
        // alarm.
        OrderTest.press(OrderTest.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(alarms(orders).isEmpty());
    }

    @Test
    public void theReminderStoreKeepsOneRowPerOrderDropsPassedVisitsAndCancelsAfterLogout() {
        String[] u = OrderTest.user("周九");
        OrderTest.bind(u, "yyxt");
        // The first order's visit is then moved into the past by BackendServer.passOrderVisit. The
        // other three are booked on the same slot.
        int passed = OrderTest.book(u, 108).getIntValue("id");
        for (int i = 0; i < 3; i++) OrderTest.book(u, 109);
        BackendServer.passOrderVisit(passed);
        // Fetched with the user's token u[1] before the app logs in. This gives the same order
        // objects the app would store.
        List<OrderEntity> mine = JSON.parseArray(api("GET", "/orders", null, u[1]), OrderEntity.class);
        login(u[0], "abc123");
        Context app = RuntimeEnvironment.getApplication();
        ClockOrderDao dao = ClockOrderDao.getInstance(app);

        OrderEntity past = mine.get(3); // booked first, its visit moved to yesterday
        assertTrue(dao.insertClockOrder(past) > 0);
        assertTrue(dao.insertClockOrder(mine.get(2)) > 0);
        assertTrue(dao.insertClockOrder(mine.get(1)) > 0);
        // A second insert of the same order answers -1 and sets no extra alarm. The three alarms
        // include one for the passed visit, which is still stored at this point.
        assertEquals(-1, dao.insertClockOrder(mine.get(1)));
        assertEquals(3, alarms(app).size());
        // with reminders switched off the order is stored, but no alarm is set
        SharedPrefUtil.saveRemindState(false);
        assertTrue(dao.insertClockOrder(mine.get(0)) > 0);
        assertEquals(3, alarms(app).size());

        // the passed visit is left out and deleted with its alarm; the others come by visit date
        List<ClockOrderEntity> upcoming = dao.selectAllClock();
        // Three rows remain: the passed order is deleted on select, and the order stored with
        // reminders off is still listed. Alarms fall from 3 to 2, because only the passed order's
        // alarm is cancelled and the order stored with reminders off never had one.
        assertEquals(3, upcoming.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(upcoming.get(i).getOrderEntity().getId() != passed);
            if (i > 0) assertTrue(upcoming.get(i - 1).getOrderEntity().getSourceSnapshot().getSourceDate()
                    .compareTo(upcoming.get(i).getOrderEntity().getSourceSnapshot().getSourceDate()) <= 0);
        }
        assertEquals(2, alarms(app).size());
        // A second select still answers the same three rows, since the passed row was already
        // deleted.
        assertEquals(3, dao.selectAllClock().size());

        // logged out (the user cleared before "logout" is posted): every alarm is cancelled
        SharedPrefUtil.clearUserInfo();
        dao.cancelAllClock();
        assertTrue(alarms(app).isEmpty());
    }

    @Test
    public void loggingOutFromTheMyTabCancelsTheRemindersUntilTheOrdersLoadAgain() {
        String[] u = OrderTest.user("吴十");
        OrderTest.bind(u, "yyxt");
        OrderTest.book(u, 107);
        login(u[0], "abc123");
        OrderActivity orders = OrderTest.openOrders();
        assertEquals(1, alarms(orders).size());
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.main_rb_my_info);
        // Logging out from the my-info tab alone empties the alarms, with no DAO call made by the
        // test.
        click(main, R.id.my_info_btn_logout);
        assertTrue(alarms(orders).isEmpty());

        // logged in again: the next load of the order list sets the alarm again
        login(u[0], "abc123");
        assertEquals(1, alarms(OrderTest.openOrders()).size());
    }
}
