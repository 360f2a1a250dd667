/*
 * Exercises the order screens: the paged list, the detail with both cancel flows, commenting a
 * visited order, and the fragment form of the list. The helpers at the top create users, bind
 * platforms and book slots straight through the backend's HTTP API, so each test starts from real
 * orders. The screen helpers then open the list from the 我的 tab, read rows from the adapter and
 * press dialog buttons. After each UI step the tests ask the backend again (order status,
 * remaining slots, comments) to confirm what the app sent.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.ui.activity.HospitalMapActivity2;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.OrderActivity;
import com.mellaren.miaoyi.ui.activity.OrderCommentActivity;
import com.mellaren.miaoyi.ui.activity.OrderDetailActivity;
import com.mellaren.miaoyi.ui.fragment.OrderFragment;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The static helpers pass a user as the array from user(): u[0] is the phone, u[1] the token, u[2]
 * the profile id.
 */
public class OrderTest extends AppTest {

    // ------------------------------------------------------------ set-up through the backend

    /** A fresh user (not logged in in the app): {phone, token, own profile id}. */
    static String[] user(String name) {
        String phone = newUser(name);
        String token = JSON.parseObject(api("POST", "/auth/login",
                new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123"), null)).getString("token");
        // The profile id is kept as a String so it drops straight into URL paths.
        String profile = JSON.parseArray(api("GET", "/profiles", null, token)).getJSONObject(0).getString("id");
        return new String[]{phone, token, profile};
    }

    /** Binds the user's own patient to a platform with the seed's platform account. */
    static void bind(String[] u, String code) {
        // bj114 gets its own seeded account; any other code, yyxt included, gets the second one.
        String[] account = code.equals("bj114") ? new String[]{"13700000000", "bj1234"} : new String[]{"13800000000", "yy2024"};
        api("POST", "/profiles/" + u[2] + "/bind-source-type/" + code,
                new JSONObject().fluentPut("phone", account[0]).fluentPut("password", account[1]), u[1]);
    }

    /** Books a free slot of the doctor two or more days ahead (still cancellable); answers the order. */
    static JSONObject book(String[] u, int doctorId) {
        // Only slots from two to fourteen days ahead are fetched, together with the doctor's
        // sources.
        JSONObject doctor = JSON.parseObject(api("GET", "/doctors/" + doctorId + "?includeSource=1&dateFrom="
                + LocalDate.now().plusDays(2) + "&dateTo=" + LocalDate.now().plusDays(14), null, null));
        for (Object o : doctor.getJSONArray("sources")) {
            JSONObject s = (JSONObject) o;
            // Sold-out slots are skipped.
            if (s.getIntValue("remaining") <= 0) continue;
            JSONObject body = new JSONObject().fluentPut("sourceId", s.getIntValue("id"));
            // A bj114 slot needs an SMS code: one is requested for the profile, read back from the
            // backend by the user's phone, and sent as pvc with expenseType 0.
            if (s.getString("sourceType").equals("bj114")) {
                api("POST", "/reserve/" + u[2] + "/send-reservation-pvc", body, u[1]);
                body.fluentPut("pvc", BackendServer.smsCode(u[0])).fluentPut("expenseType", "0");
            }
            try {
                // api reports a refused reservation by throwing AssertionError; catching it moves
                // on to the next free slot.
                return JSON.parseObject(api("POST", "/reserve/" + u[2] + "/reserve", body, u[1]));
            } catch (AssertionError alreadyBooked) {
                // this patient holds that slot already: take the next one
            }
        }
        // Reached only when every slot in the window was sold out or refused.
        throw new AssertionError("no free slot of doctor " + doctorId);
    }

    /** The user's order as the backend lists it now. */
    static JSONObject order(String[] u, int id) {
        // Searches one page of up to 100 orders, so an order beyond that is reported missing.
        for (Object o : JSON.parseArray(api("GET", "/orders?itemPerPage=100", null, u[1])))
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        throw new AssertionError("no order " + id);
    }

    static int remaining(JSONObject order) {
        // Reads the live remaining count of the slot the order used, by the id in sourceSnapshot;
        // tests compare it before and after a cancel.
        return JSON.parseObject(api("GET", "/sources/" + order.getJSONObject("sourceSnapshot").getIntValue("id"), null, null))
                .getIntValue("remaining");
    }

    // ------------------------------------------------------------ screens

    /** Runs what is posted with a delay too (the detail screen fills itself 50 ms after onCreate). */
    /** 我的 tab → 我的订单, as the app opens the order list. */
    static OrderActivity openOrders() {
        // Each call starts a new MainActivity rather than reusing an open one.
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.main_rb_my_info);
        click(main, R.id.myinfo_rl_myorder);
        return next(main, OrderActivity.class);
    }

    static ListView list(Activity a, int frameId) {
        PullToRefreshFrameListView frame = view(a, frameId);
        // The frame wraps a pull-to-refresh widget; the inner ListView is the one holding the
        // adapter.
        return frame.getPullToRefreshListView().getRefreshableView();
    }

    /** The texts of the list's rows (the loading footer left out). */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Rows are built from the adapter with fresh views, so off-screen rows count too, and
        // disabled positions such as the loading footer are skipped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().isEnabled(i)) out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    /** The view and every view under it. */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // Depth first, each parent listed before its children.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    static OrderDetailActivity openDetail(OrderActivity orders, int position) {
        clickRow(list(orders, R.id.order_frameListView), position);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // later runs delayed posts, so the fields the detail fills after onCreate are set before
        // the caller reads them.
        later();
        return detail;
    }

    static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fails with "no dialog" instead of a NullPointerException when none was shown.
        assertNotNull("no dialog", d);
        return d;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // settle lets the button's handler, and any request it starts, finish before assertions.
        settle();
    }

    // ------------------------------------------------------------ 1. my orders

    @Test
    public void myOrdersArePagedAndReloadedFromTheMyTab() {
        // Eleven bookings make one full page of ten plus one row on the next page.
        String[] u = user("张一");
        bind(u, "yyxt");
        // i % 4 cycles the doctor through 107, 108, 109 and 110, so no single doctor needs eleven
        // free slots.
        for (int i = 0; i < 11; i++) book(u, 107 + i % 4);
        login(u[0], "abc123");

        OrderActivity orders = openOrders();
        ListView lv = list(orders, R.id.order_frameListView);
        List<String> rows = rows(lv);
        assertEquals(rows.toString(), 10, rows.size());
        for (String row : rows) assertTrue(row, row.contains("待就诊") && row.contains("￥"));

        // scrolled to the end: the next page is added
        lv.setSelection(9);
        // Selecting position 9, the tenth row, loads the next page; later runs that request,
        // giving 10 + 1 = 11 rows.
        later();
        assertEquals(11, rows(lv).size());

        // a booking made elsewhere posts OrderEvent("orderSucc"): the list starts again from page 0
        int newest = book(u, 107).getIntValue("id");
        EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderSucc"));
        later();
        // Ten rows, not twelve: the reload starts over and drops the page appended before.
        assertEquals(10, rows(lv).size());
        assertEquals(newest, ((OrderEntity) lv.getAdapter().getItem(0)).getId());
    }

    @Test
    public void emptyListShowsTheNoOrdersViewAlsoAfterARefresh() {
        // One user has no orders and one has a booking; logins switch between them while the same
        // screen stays open, and each refresh loads the logged-in user's orders.
        String[] none = user("张二"), some = user("张三");
        bind(some, "yyxt");
        book(some, 108);
        login(none[0], "abc123");
        OrderActivity orders = openOrders();
        PullToRefreshFrameListView frame = view(orders, R.id.order_frameListView);
        String noOrders = orders.getString(R.string.fragment_order_nodata);
        assertTrue(screen(orders), screen(orders).contains(noOrders));
        // the order list of another version, removed before its (empty) answer comes, drops it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A fragment added and removed at once must not crash when its request answers later;
        // settle lets that answer arrive.
        OrderFragment gone = new OrderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        settle();

        login(some[0], "abc123");
        // doPullRefreshing starts a refresh as a pull would; later lets its request finish.
        frame.getPullToRefreshListView().doPullRefreshing(true, 0);
        later();
        assertEquals(View.VISIBLE, frame.getPullToRefreshListView().getVisibility());
        assertEquals(1, rows(list(orders, R.id.order_frameListView)).size());

        // a refresh that brings no orders replaces the rows by the no-orders view
        login(none[0], "abc123");
        frame.getPullToRefreshListView().doPullRefreshing(true, 0);
        later();
        assertTrue(screen(orders), screen(orders).contains(noOrders));
        // The pull list itself goes GONE while the no-orders view shows.
        assertEquals(View.GONE, frame.getPullToRefreshListView().getVisibility());
    }

    // ------------------------------------------------------------ 2. order detail

    @Test
    public void orderDetailCallsMapsAndCancelsGivingTheSlotBack() {
        String[] u = user("李四");
        bind(u, "yyxt");
        JSONObject booked = book(u, 107);
        // Slots left after booking; a cancel must return exactly one.
        int left = remaining(booked);
        login(u[0], "abc123");
        OrderActivity orders = openOrders();
        OrderDetailActivity detail = openDetail(orders, 0);

        JSONObject doctor = booked.getJSONObject("sourceSnapshot").getJSONObject("doctor");
        JSONObject hospital = doctor.getJSONObject("department").getJSONObject("hospital");
        assertEquals("待就诊", text(detail, R.id.order_detail_tv_status));
        // The patient line is the name plus the ID card that AppTest.idCard derives from the
        // phone's digits from index 5 on.
        assertEquals("李四 " + AppTest.idCard(Integer.parseInt(u[0].substring(5))), text(detail, R.id.order_detail_tv_patient));
        assertEquals(u[0], text(detail, R.id.order_detail_tv_phone));
        // Only the half-day suffix is checked, since the date depends on the slot booked.
        assertTrue(text(detail, R.id.order_detail_tv_date).endsWith("上午") || text(detail, R.id.order_detail_tv_date).endsWith("下午"));
        // The hospital name and the department's rawLv2Name are joined by two spaces.
        assertEquals(hospital.getString("name") + "  " + doctor.getJSONObject("department").getString("rawLv2Name"),
                text(detail, R.id.order_detail_tv_hospitalDept));
        assertEquals(doctor.getString("name"), text(detail, R.id.order_detail_tv_doctor));
        assertEquals(hospital.getString("phone"), text(detail, R.id.order_detail_tv_hospitalPhone));
        assertEquals(hospital.getString("address"), text(detail, R.id.order_detail_tv_address));
        assertEquals(hospital.getString("traffic"), text(detail, R.id.order_detail_tv_route));
        // The cancel deadline shown is the end of the slot's reserveTime.
        assertEquals(booked.getJSONObject("sourceSnapshot").getJSONObject("reserveTime").getString("end"),
                text(detail, R.id.order_detail_tv_cancelTime));
        assertEquals(booked.getJSONObject("result").getString("reservationId"), text(detail, R.id.order_detail_tv_guahaoCode));
        assertEquals(booked.getJSONObject("result").getString("message"), text(detail, R.id.order_detail_tv_specialTip));

        click(detail, R.id.order_detail_ll_hospitalPhone);
        // The phone row shows a dialog with the hospital's number instead of dialling at once.
        assertEquals(hospital.getString("phone"), Shadows.shadowOf(dialog()).getMessage().toString());
        click(detail, R.id.order_detail_ll_hospitalAddress);
        Intent map = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(HospitalMapActivity2.class.getName(), map.getComponent().getClassName());
        assertEquals(hospital.getString("name"), ((HospitalEntity) map.getSerializableExtra("hospital")).getName());

        assertEquals("取消挂号", text(detail, R.id.order_detail_btn_bottom));
        click(detail, R.id.order_detail_btn_bottom);
        AlertDialog confirm = dialog();
        assertEquals("确定要取消挂号？", Shadows.shadowOf(confirm).getTitle().toString());
        // In this confirm dialog the negative button is the one that goes on with the cancel.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("已取消挂号", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Status -1 is a cancelled order in the backend; 0 is a pending one.
        assertEquals(-1, order(u, booked.getIntValue("id")).getIntValue("status"));
        assertEquals(left + 1, remaining(booked));
        // OrderEvent("orderCanceled") reloaded the list
        later();
        assertTrue(rows(list(orders, R.id.order_frameListView)).get(0).contains("已取消"));
    }

    @Test
    public void cancelAskingForAnSmsCodeShowsTheRefusalOfAWrongOne() {
        // A bj114 order asks for an SMS code before it can be cancelled.
        String[] u = user("王五");
        bind(u, "bj114");
        int id = book(u, 101).getIntValue("id");
        login(u[0], "abc123");
        OrderActivity orders = openOrders();
        OrderDetailActivity detail = openDetail(orders, 0);

        click(detail, R.id.order_detail_btn_bottom);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog codeDialog = dialog();
        String code = BackendServer.smsCode(u[0]);
        assertNotNull("no code sent", code);
        ((TextView) codeDialog.findViewById(R.id.et_verifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        press(codeDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("取消失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the detail open and the order at status 0, so the same flow can be
        // tried again.
        assertFalse(detail.isFinishing());
        assertEquals(0, order(u, id).getIntValue("status"));

        click(detail, R.id.order_detail_btn_bottom);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        codeDialog = dialog();
        ((TextView) codeDialog.findViewById(R.id.et_verifyCode)).setText(BackendServer.smsCode(u[0]));
        press(codeDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("已取消挂号", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals(-1, order(u, id).getIntValue("status"));
    }

    // ------------------------------------------------------------ 3. comment

    @Test
    public void aVisitedOrderIsCommentedAndThenDone() {
        String[] u = user("赵六");
        bind(u, "yyxt");
        int id = book(u, 109).getIntValue("id");
        // passOrderVisit moves the order to visited, which the list shows as 待评价.
        BackendServer.passOrderVisit(id);
        login(u[0], "abc123");
        OrderActivity orders = openOrders();
        assertTrue(rows(list(orders, R.id.order_frameListView)).get(0).contains("待评价"));
        OrderDetailActivity detail = openDetail(orders, 0);
        assertEquals("去评价", text(detail, R.id.order_detail_btn_bottom));
        click(detail, R.id.order_detail_btn_bottom);
        OrderCommentActivity comment = next(detail, OrderCommentActivity.class);

        // A blank comment gets the warning toast and stores nothing, so my-comments stays [].
        type(comment, R.id.order_comment_et_content, "  ");
        click(comment, R.id.order_comment_submit);
        assertEquals(comment.getString(R.string.order_comment_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", api("GET", "/my-comments", null, u[1]));

        type(comment, R.id.order_comment_et_content, "医生很耐心");
        click(comment, R.id.order_comment_submit);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A successful comment closes both the comment screen and the detail under it.
        assertTrue(comment.isFinishing());
        assertTrue(detail.isFinishing());
        assertEquals("医生很耐心", JSON.parseArray(api("GET", "/my-comments", null, u[1])).getJSONObject(0).getString("content"));
        // later lets the list reload, so the row reads 已完成.
        later();
        assertTrue(rows(list(orders, R.id.order_frameListView)).get(0).contains("已完成"));
    }

    // ------------------------------------------------------------ 5. the order list of another version

    @Test
    public void orderFragmentListsOrdersAndFollowsTheLogin() {
        String[] u = user("钱七");
        bind(u, "yyxt");
        book(u, 110);
        login(u[0], "abc123");
        // The fragment sits in a bare FragmentActivity; commitNow attaches it at once and settle
        // waits for its first load.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderFragment()).commitNow();
        settle();
        ListView lv = list(host, R.id.fragment_appointment_frameListView);
        List<String> rows = rows(lv);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("待就诊"));
        clickRow(lv, 0);
        // A row click starts the detail with the order as orderData, with the same id as the
        // adapter item.
        Intent detail = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((OrderEntity) lv.getAdapter().getItem(0)).getId(), ((OrderEntity) detail.getSerializableExtra("orderData")).getId());

        // A logout event shows the not-logged-in panel with no settle needed; a loginSucc event
        // hides it and reloads the one order after later.
        EventBus.getDefault().post(new EventBusEntities.LoginEvent("logout"));
        assertEquals(View.VISIBLE, view(host, R.id.appointment_ll_notLogin).getVisibility());
        EventBus.getDefault().post(new EventBusEntities.LoginEvent("loginSucc"));
        later();
        assertEquals(View.GONE, view(host, R.id.appointment_ll_notLogin).getVisibility());
        assertEquals(1, rows(lv).size());
    }
}
