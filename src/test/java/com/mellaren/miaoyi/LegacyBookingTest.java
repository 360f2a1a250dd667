/*
 * Exercises the booking screens reached outside the main flow, namely AppointmentActivity with its
 * SMS verification and success pages, and the home tab's list of upcoming visits, each started
 * directly. loggedInUser prepares a user through the backend API and binds its own patient to a
 * platform. It then goes through MainActivity, so the config is stored before login. openSlot asks
 * the API for a doctor's sources two to fourteen days ahead and opens the first one with places
 * left. The two platforms differ: bj114 confirms a booking with an SMS code, while yyxt books
 * straight from the form.
 */
package com.mellaren.miaoyi;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.ui.activity.AppointmentActivity;
import com.mellaren.miaoyi.ui.activity.AppointmentSuccActivity;
import com.mellaren.miaoyi.ui.activity.AppointmentVerifyPhoneActivity;
import com.mellaren.miaoyi.ui.activity.BindingChooseActivity;
import com.mellaren.miaoyi.ui.activity.DeptAllActivity;
import com.mellaren.miaoyi.ui.activity.HospitalAllActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.OrderDetailActivity;
import com.mellaren.miaoyi.ui.activity.SearchActivity;
import com.mellaren.miaoyi.ui.fragment.HomeFragment;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 7: the older booking flow (AppointmentActivity chain) and HomeFragment, started directly. */
public class LegacyBookingTest extends AppTest {

    /**
     * A fresh user whose own patient is bound to the platform, logged in through the login screen
     * after MainActivity (the first screen, which also loads the config); answers {phone, token, profile id}.
     */
    static String[] loggedInUser(String name, String platform) {
        String phone = newUser(name);
        // This API token serves only the setup calls below. The app's own session comes from the
        // login at the end.
        String token = JSON.parseObject(api("POST", "/auth/login",
                new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123"), null)).getString("token");
        // The first profile of a new user is taken as the user's own patient.
        String profile = JSON.parseArray(api("GET", "/profiles", null, token)).getJSONObject(0).getString("id");
        // bj114 is bound with the first credential pair and any other platform with the second.
        String[] account = platform.equals("bj114") ? new String[]{"13700000000", "bj1234"} : new String[]{"13800000000", "yy2024"};
        api("POST", "/profiles/" + profile + "/bind-source-type/" + platform,
                new JSONObject().fluentPut("phone", account[0]).fluentPut("password", account[1]), token);
        // MainActivity loads the config that later screens read, so login waits until the config
        // is stored.
        launch(MainActivity.class, null);
        waitFor("config", () -> SharedPrefUtil.getConfigInfo() != null);
        login(phone, "abc123");
        return new String[]{phone, token, profile};
    }

    /** AppointmentActivity on a free slot of the doctor, with the "source" extra it reads. */
    static AppointmentActivity openSlot(int doctorId) {
        // For example, asked today, the range runs from today plus 2 days to today plus 14 days.
        JSONObject doctor = JSON.parseObject(api("GET", "/doctors/" + doctorId + "?includeSource=1&dateFrom="
                + LocalDate.now().plusDays(2) + "&dateTo=" + LocalDate.now().plusDays(14), null, null));
        JSONObject free = null;
        // The first source with remaining above zero is kept. If none has places left, free stays
        // null and the next line throws.
        for (Object o : doctor.getJSONArray("sources"))
            if (free == null && ((JSONObject) o).getIntValue("remaining") > 0) free = (JSONObject) o;
        // The JSON is converted to a SourceEntity, the type the screen reads from its source
        // extra.
        Intent i = new Intent().putExtra("source", JSON.parseObject(free.toJSONString(), SourceEntity.class));
        // The class name is set explicitly so that the intent targets AppointmentActivity.
        AppointmentActivity appo = launch(AppointmentActivity.class, i.setClassName("com.mellaren.miaoyi", AppointmentActivity.class.getName()));
        // The scroll view is waited on until it is visible, which marks the slot details as
        // loaded.
        waitFor("slot details", () -> appo.findViewById(R.id.appointment_scrollview).getVisibility() == View.VISIBLE);
        return appo;
    }

    @Test
    public void bookingWithSmsCodeShowsTheOrderAndGoesBackToMain() {
        String[] u = loggedInUser("钱七", "bj114");
        AppointmentActivity appo = openSlot(101);
        String s = screen(appo);
        assertTrue(s, s.contains("京华协和医院") && s.contains("王建国 心内科") && s.contains("￥14") && s.contains("钱七")
                && s.contains("就诊卡号:") && s.contains("费用类型:"));

        // the required option is checked before anything is sent
        click(appo, R.id.appointment_tv_submit);
        // Submitting without a fee type is stopped by a toast, and no screen is started.
        assertEquals("请选择费用类型", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(appo).getNextStartedActivity());

        // the patient dialog: an unbound family member's "to bind" opens the binding screen for this platform
        api("POST", "/profile", new JSONObject().fluentPut("realName", "钱小七").fluentPut("idCard", idCard(7001))
                .fluentPut("phone", u[0]), u[1]);
        com.mellaren.miaoyi.service.WebServiceHelper.updatePatients();
        waitFor("family member stored", () -> SharedPrefUtil.getPatients().size() == 2);
        click(appo, R.id.appo_ll_choose_patient);
        ListView patients = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Row 1 is the new family member. Its to-bind label is visible because it has no binding
        // on this platform.
        View row = patients.getAdapter().getView(1, null, patients);
        assertEquals(View.VISIBLE, row.findViewById(R.id.choose_patient_tv_tobind).getVisibility());
        row.findViewById(R.id.choose_patient_tv_tobind).performClick();
        BindingChooseActivity bind = next(appo, BindingChooseActivity.class);
        assertTrue(screen(bind), screen(bind).contains("绑定北京预约挂号平台"));

        LinearLayout form = view(appo, R.id.appo_ll_include);
        // The form's second row is the fee type. Item 1 of its options dialog is picked, and the
        // success page later shows it as 医保.
        form.getChildAt(1).findViewById(R.id.appo_textview_tv_submit).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getListView().performItemClick(null, 1, 1);
        // The sign-up code is noted so the wait below can tell when a new reservation code has
        // been sent.
        String signupCode = BackendServer.smsCode(u[0]);
        click(appo, R.id.appointment_tv_submit);

        // bj114 reserves with an SMS code: the code goes to the patient's phone as the page opens
        AppointmentVerifyPhoneActivity verify = next(appo, AppointmentVerifyPhoneActivity.class);
        assertTrue(screen(verify), screen(verify).contains("此号源来自北京预约挂号平台")
                && screen(verify).contains(u[0].substring(0, 3) + "****" + u[0].substring(7)));
        waitFor("reservation code", () -> !signupCode.equals(BackendServer.smsCode(u[0])));
        String code = BackendServer.smsCode(u[0]);
        // A code that cannot match is typed: 111111 if the real code is 000000, otherwise 000000.
        // The server refuses it, and no screen opens.
        type(verify, R.id.verifyPhone_et_verifyCode, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.verifyPhone_btn_submit);
        LegacyHospitalTest.eventually("提交失败，请稍后重试", ShadowToast::getTextOfLatestToast);
        assertNull(Shadows.shadowOf(verify).getNextStartedActivity());

        type(verify, R.id.verifyPhone_et_verifyCode, code);
        click(verify, R.id.verifyPhone_btn_submit);
        // The intent started by the verification page is launched so the success screen can be
        // inspected.
        AppointmentSuccActivity succ = launch(AppointmentSuccActivity.class, LegacyHospitalTest.opened(verify, AppointmentSuccActivity.class));
        s = screen(succ);
        assertTrue(s, s.contains("京华协和医院") && s.contains("14元") && s.contains("钱七") && s.contains("费用类型:")
                && s.contains("医保") && s.contains("请于就诊当日"));
        // A successful booking leaves exactly one entry in the clock table.
        assertEquals(1, ClockOrderDao.getInstance(succ).selectAllClock().size());

        // back to main: every screen but the first (MainActivity) closes
        click(succ, R.id.appo_succ_btn_back);
        // The application's activity list still starts with MainActivity, and of the checked
        // screens only that one is not finishing.
        java.util.List<android.app.Activity> all = MyApplication.getInstance().listActivity;
        assertTrue(all.get(0) instanceof MainActivity);
        assertFalse(all.get(0).isFinishing());
        assertTrue(appo.isFinishing() && verify.isFinishing() && succ.isFinishing());
    }

    @Test
    public void homeFragmentListsUpcomingVisitsAndOpensItsEntries() {
        loggedInUser("孙八", "yyxt");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        settle();
        // The new user has no visits yet, so the reminder block starts hidden.
        assertEquals(View.GONE, view(host, R.id.home_ll_remind).getVisibility());

        // yyxt reserves without a code: the order is placed from the form, and the home list hears of it
        AppointmentActivity appo = openSlot(107);
        // yyxt needs no SMS code and this slot no fee type, so one submit reaches the success
        // page.
        click(appo, R.id.appointment_tv_submit);
        AppointmentSuccActivity succ = launch(AppointmentSuccActivity.class, LegacyHospitalTest.opened(appo, AppointmentSuccActivity.class));
        assertTrue(screen(succ), screen(succ).contains("朝阳人民医院"));
        // The reminder block appears on the already hosted fragment without the fragment being
        // reopened.
        assertEquals(View.VISIBLE, view(host, R.id.home_ll_remind).getVisibility());
        ListView reminders = view(host, R.id.home_remind_listview);
        assertEquals(1, reminders.getAdapter().getCount());
        String s = String.join(" ", texts(reminders.getAdapter().getView(0, null, reminders)));
        assertTrue(s, s.contains("朝阳人民医院") && s.contains("赵国华 心血管内科"));
        reminders.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the row opens the order detail with the order in the orderData extra.
        assertTrue(detail.getSerializableExtra("orderData") != null);
        // its view made again while the fragment stays: the visit is listed once
        host.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        reminders = view(host, R.id.home_remind_listview);
        assertEquals(1, reminders.getAdapter().getCount());

        // logout hides the list and drops the stored visit with its alarm: a clock event finds none
        EventBus.getDefault().post(new EventBusEntities.LoginEvent("logout"));
        settle();
        assertEquals(View.GONE, view(host, R.id.home_ll_remind).getVisibility());
        // An updateClock event after logout still leaves the list hidden, showing that no stored
        // visit was left to reload.
        EventBus.getDefault().post(new EventBusEntities.ClockEvent("updateClock"));
        settle();
        assertEquals(View.GONE, view(host, R.id.home_ll_remind).getVisibility());

        // Each entry view is paired by index with the screen it starts, so both arrays must keep
        // the same length and order.
        int[] entries = {R.id.fragment_register_ll_search, R.id.home_hospital_img1, R.id.home_dept_img1};
        Class<?>[] screens = {SearchActivity.class, HospitalAllActivity.class, DeptAllActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(host, entries[i]);
            assertEquals(screens[i].getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
