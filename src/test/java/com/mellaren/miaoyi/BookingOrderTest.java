/*
 * Tests booking a chosen slot through the app's screens against a running backend. Set-up goes
 * straight through the API: a log-in token, and binding the user's own patient to a source
 * platform. The UI flow then runs from the main screen to the doctor list and the confirmation
 * screen. For the platform that needs one, it goes on to the SMS code screen. Each test checks the
 * screens and also what the backend stored, read back with orders(), while OrderEvents records the
 * bus messages a booking posts.
 */
package com.mellaren.miaoyi;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ClockOrderEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.ui.activity.*;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static com.mellaren.miaoyi.BookingTest.bookFirstSlot;
import static com.mellaren.miaoyi.BookingTest.doctor;
import static com.mellaren.miaoyi.BookingTest.openCommonDept;
import static com.mellaren.miaoyi.BookingTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Booking a slot: the confirmation, with or without an SMS code, and what a booking leaves behind. */
public class BookingOrderTest extends AppTest {

    /** Collects the OrderEvents the screens post. */
    public static class OrderEvents {
        /**
         * Messages kept in arrival order; the test compares the whole list, so a second or missing
         * post fails it.
         */
        final List<String> received = new ArrayList<>();

        /**
         * Greenrobot EventBus finds this method by its onEventMainThread name and calls it on the
         * main thread for each posted OrderEvent, once the instance is registered.
         */
        public void onEventMainThread(EventBusEntities.OrderEvent e) {
            received.add(e.getMsg());
        }
    }

    /**
     * Assumes the account's password is abc123, the same one the UI log-ins use; each call logs in
     * again and returns a fresh token.
     */
    static String token(String phone) {
        return JSON.parseObject(api("POST", "/auth/login",
                new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123"), null)).getString("token");
    }

    /** Opens an account on the source type's platform for the user's own patient (set-up by API). */
    static void bindSelf(String phone, String sourceType) {
        // Index 0 of the profile list is taken as the user's own patient.
        String t = token(phone);
        int pid = JSON.parseArray(api("GET", "/profiles", null, t)).getJSONObject(0).getIntValue("id");
        JSONObject body = new JSONObject();
        // Only bj114 needs an SMS code to open the account: the backend is asked to send one, and
        // that code goes in the body as pvc; other types send an empty body.
        if (sourceType.equals("bj114")) {
            api("POST", "/profiles/" + pid + "/signup-source-type-send-pvc/bj114", new JSONObject(), t);
            body.put("pvc", BackendServer.smsCode(phone));
        }
        api("POST", "/profiles/" + pid + "/signup-source-type/" + sourceType, body, t);
    }

    /** Picks the first patient on the patient screen the confirmation opens. */
    static void choosePatient(GuahaoConfirmActivity confirm) {
        // As a guest this row opens the log-in screen instead (see the second test), so a user
        // must be logged in first.
        click(confirm, R.id.guahao_confirm_ll_choose_patient);
        PatientActivity patients = next(confirm, PatientActivity.class);
        clickRow(view(patients, R.id.patient_lv_patients), 0);
        // Robolectric does not pass results between activities by itself, so the result the
        // patient screen set is handed to the confirmation screen here.
        Shadows.shadowOf(confirm).receiveResult(new Intent(confirm, PatientActivity.class),
                Shadows.shadowOf(patients).getResultCode(), Shadows.shadowOf(patients).getResultIntent());
        settle();
    }

    /**
     * Logs in again on each call, so it works after the UI has logged in or out.
     */
    static JSONArray orders(String phone) {
        return JSON.parseArray(api("GET", "/orders", null, token(phone)));
    }

    // ------------------------------------------------------------------ 7. confirm without a code

    @Test
    public void confirmWithoutCodeMakesTheOrderAndGoesBackToMain() {
        // The yyxt platform needs no code, so the confirmation button reads 提交 and a single tap
        // books.
        String phone = newUser("钱七");
        bindSelf(phone, "yyxt");
        MainActivity main = launch(MainActivity.class, null);
        login(phone, "abc123");
        OrderEvents events = new OrderEvents();
        EventBus.getDefault().register(events);

        GuahaoChooseDoctorActivity doctors = openCommonDept(main, 0);
        // The slot is read before booking so its id can be matched against the order's
        // sourceSnapshot.
        SourceEntity slot = doctor(doctors, 107).getSources().get(0);
        GuahaoConfirmActivity confirm = bookFirstSlot(doctors, 107);
        assertTrue(screen(confirm), screen(confirm).contains("朝阳人民医院  心血管内科 | 医生 | 赵国华  主任医师 | 时间/费用 | "
                + slot.getDateFormat() + " " + slot.getAMorPM() + " ￥14 | 号源 | 医院自助挂号系统"));
        assertEquals("提交", text(confirm, R.id.guahao_confirm_btn_next));
        choosePatient(confirm);
        assertEquals("钱七", text(confirm, R.id.appo_tv_choose_patient));

        click(confirm, R.id.guahao_confirm_btn_next);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        JSONArray stored = orders(phone);
        // Exactly one order, so one tap may not book twice.
        assertEquals(1, stored.size());
        assertEquals(slot.getId(), stored.getJSONObject(0).getJSONObject("sourceSnapshot").getIntValue("id"));
        Intent detail = started(confirm, OrderDetailActivity.class);
        OrderEntity order = (OrderEntity) detail.getSerializableExtra("orderData");
        assertEquals(stored.getJSONObject(0).getIntValue("id"), order.getId());
        // Scans every reminder in the local database; |= keeps true once any reminder belongs to
        // the new order.
        boolean reminded = false;
        for (ClockOrderEntity c : ClockOrderDao.getInstance(main).selectAllClock())
            reminded |= c.getOrderEntity().getId() == order.getId();
        assertTrue("reminder saved", reminded);
        // Exactly one orderSucc message was posted.
        assertEquals(List.of("orderSucc"), events.received);
        // back to main: every screen above it closes
        assertFalse(main.isFinishing());
        assertTrue(doctors.isFinishing() && confirm.isFinishing());

        // the order's hospital opens on the map too
        OrderDetailActivity orderDetail = launch(OrderDetailActivity.class, detail);
        // Lets the detail finish loading before its address row is tapped.
        later();
        click(orderDetail, R.id.order_detail_ll_hospitalAddress);
        Intent map = started(orderDetail, HospitalMapActivity2.class);
        assertEquals("朝阳人民医院", ((HospitalEntity) map.getSerializableExtra("hospital")).getName());
    }

    @Test
    public void confirmChecksLoginCertificationPatientAndForm() {
        // a guest is sent to log in; nothing goes out without a patient
        MainActivity main = launch(MainActivity.class, null);
        // As a guest, on doctor 103's slot the button reads 下一步, because this platform's booking
        // continues to a code step.
        GuahaoConfirmActivity confirm = bookFirstSlot(openCommonDept(main, 1), 103);
        assertEquals("下一步", text(confirm, R.id.guahao_confirm_btn_next));
        click(confirm, R.id.guahao_confirm_ll_choose_patient);
        started(confirm, LoginActivity.class);
        click(confirm, R.id.guahao_confirm_btn_next);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

        // an account without a certified patient is sent to certification
        String bare = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
        api("POST", "/auth/sendPVC", new JSONObject().fluentPut("phone", bare), null);
        // Signing up through the API, not newUser, leaves this account without a certified
        // patient.
        api("POST", "/auth/signup", new JSONObject().fluentPut("phone", bare).fluentPut("password", "abc123")
                .fluentPut("code", BackendServer.smsCode(bare)), null);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_phone, bare);
        type(login, R.id.login_et_pwd, "abc123");
        click(login, R.id.login_btn_login);
        // Waits until the log-in has stored a token before the confirmation screen is used again.
        waitFor("login", () -> !SharedPrefUtil.isTokenEmpty());
        // The same confirmation screen now sees the logged-in but uncertified user.
        click(confirm, R.id.guahao_confirm_ll_choose_patient);
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        started(confirm, CertificationActivity.class);

        // a required option of the platform's form must be chosen; the choice goes on to the code step
        String phone = newUser("孙八");
        bindSelf(phone, "bj114");
        login(phone, "abc123");
        choosePatient(confirm);
        click(confirm, R.id.guahao_confirm_btn_next);
        // The required expense-type option is still unchosen, so the tap stops here with a toast.
        assertEquals("请选择费用类型", ShadowToast.getTextOfLatestToast());
        ViewGroup form = view(confirm, R.id.guahao_confirm_ll_include);
        // Child 1 of the form is the option row; tapping it opens a dialog of choices.
        form.getChildAt(1).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(confirm, R.id.guahao_confirm_btn_next);
        Intent finish = started(confirm, GuahaoFinishActivity.class);
        SourceInfoEntity info = (SourceInfoEntity) finish.getSerializableExtra("sourceInfoEntity");
        // The chosen dialog item 1 is carried to the code screen inside the SourceInfoEntity.
        assertEquals("医保", info.getReserveForm().get(1).getSubmitString());
        // No order exists yet: on this platform the order is made only after the code is entered.
        assertTrue(orders(phone).isEmpty());
    }

    // ------------------------------------------------------------------ 8. book with an SMS code

    @Test
    public void bookWithSmsCodeShowsAWrongCodesMessageThenBooks() {
        String phone = newUser("周九");
        bindSelf(phone, "bj114");
        MainActivity main = launch(MainActivity.class, null);
        login(phone, "abc123");
        GuahaoChooseDoctorActivity doctors = openCommonDept(main, 1);
        SourceEntity slot = doctor(doctors, 103).getSources().get(0);
        GuahaoConfirmActivity confirm = bookFirstSlot(doctors, 103);
        choosePatient(confirm);
        ViewGroup form = view(confirm, R.id.guahao_confirm_ll_include);
        ((EditText) form.getChildAt(0).findViewById(R.id.appo_edittext_et_submit)).setText("A1234");
        form.getChildAt(1).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The code from signing up, read before booking, so the next assertion can prove the
        // booking sent a new one.
        String signupCode = BackendServer.smsCode(phone);
        click(confirm, R.id.guahao_confirm_btn_next);

        GuahaoFinishActivity finish = next(confirm, GuahaoFinishActivity.class);
        // Keeps the first 3 and last 4 digits, e.g. 13712345678 becomes 137****5678.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertEquals("已经向北京预约挂号平台发送了挂号请求，请查收发送至手机号" + masked + "的验证码。", text(finish, R.id.verifyPhone_tv_tip));
        String code = BackendServer.smsCode(phone);
        assertNotEquals(signupCode, code);
        assertTrue(text(finish, R.id.verifyPhone_tv_sendVerifyCode).endsWith("秒后重新获取"));

        click(finish, R.id.verifyPhone_btn_submit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code that differs from the real one: 111111 if the real code happens to be
        // 000000, otherwise 000000.
        type(finish, R.id.verifyPhone_et_verifyCode, code.equals("000000") ? "111111" : "000000");
        click(finish, R.id.verifyPhone_btn_submit);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A wrong code makes no order.
        assertTrue(orders(phone).isEmpty());

        type(finish, R.id.verifyPhone_et_verifyCode, code);
        click(finish, R.id.verifyPhone_btn_submit);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        JSONObject order = orders(phone).getJSONObject(0);
        assertEquals(slot.getId(), order.getJSONObject("sourceSnapshot").getIntValue("id"));
        // expenseType is 0 because dialog item 0 was chosen above.
        assertEquals(new JSONObject().fluentPut("hospitalCard", "A1234").fluentPut("expenseType", "0"),
                order.getJSONObject("formSnapshot").getJSONObject("values"));
        // The next intent the code screen started carries the new order.
        Intent detail = started(finish);
        assertEquals(order.getIntValue("id"), ((OrderEntity) detail.getSerializableExtra("orderData")).getId());
        assertFalse(main.isFinishing());
        assertTrue(confirm.isFinishing() && finish.isFinishing());
    }
}
