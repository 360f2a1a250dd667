/*
 * Robolectric tests that drive the account screens from the "我的" tab: registration, login,
 * forgotten password, real-name certification and logout. Helpers create fresh phone numbers,
 * signed-up accounts and checksum-valid ID cards so tests do not collide in BackendServer, which
 * also hands out the SMS codes the screens send. Screens are stepped with helpers inherited from
 * AppTest. LoginEvents records EventBus login messages. apiErrorPage and backOnline temporarily
 * point WebService at a local HTTP server that answers every call with a 502 HTML page.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.CertificationActivity;
import com.mellaren.miaoyi.ui.activity.ForgetPasswordActivity;
import com.mellaren.miaoyi.ui.activity.LoginActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.RegisterFirstStepActivity;
import com.mellaren.miaoyi.ui.activity.RegisterSecondStepActivity;
import com.mellaren.miaoyi.ui.activity.RegisterSuccActivity;
import com.mellaren.miaoyi.ui.activity.UserinfoActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, log in, forgot password, certification and log out, from the "我的" tab. */
public class AccountTest extends AppTest {

    /**
     * Shared counter mixed into generated values, so two calls within the same microsecond still
     * produce different numbers.
     */
    private static int seq = 0;

    /** A phone number no account uses yet. */
    static String freshPhone() {
        // Adds a time-derived value below 90,000,000 and the counter to 13700000000. For example,
        // 12345678 and seq 1 give 13712345679, which is still 11 digits.
        return String.valueOf(13700000000L + (System.nanoTime() / 1000 % 90000000L) + (++seq));
    }

    /** A new account (password "abc123") without real-name certification; answers its phone. */
    static String newAccount() {
        String phone = freshPhone();
        // A verification code must be requested first, so that BackendServer.smsCode has a code
        // for signup to submit.
        api("POST", "/auth/sendPVC", new JSONObject().fluentPut("phone", phone), null);
        api("POST", "/auth/signup", new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123")
                .fluentPut("code", BackendServer.smsCode(phone)), null);
        return phone;
    }

    /** A valid ID card no test has used (born 1985, a sequence number of its own). */
    static String freshIdCard() {
        // Month n % 12 + 1 and day n % 28 + 1 are always valid dates. Together with a 6-digit
        // region and n % 1000 as three digits, they make the 17-digit body. For example, n = 1000
        // gives 0521 and 000. The check string lists the same characters in the same order as
        // IDCardUtil.CHECK_CODES.
        long n = System.nanoTime() / 1000 + (++seq);
        String body = "320102" + "1985" + String.format("%02d%02d", n % 12 + 1, n % 28 + 1) + String.format("%03d", n % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The app opened on the "我的" tab. */
    static MainActivity myInfoTab() {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.main_rb_my_info);
        return main;
    }

    static boolean shown(Activity a, int id) {
        return view(a, id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Collects the LoginEvents posted while a test runs. */
    public static class LoginEvents {
        /**
         * Messages are kept in posting order, and tests compare the whole list, so an extra or
         * missing event fails the assertion.
         */
        final List<String> msgs = new ArrayList<>();

        /**
         * Because registration happens in the constructor, only events posted after the object is
         * created are recorded.
         */
        LoginEvents() {
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus finds this handler by its onEventMainThread name and calls it on the main
         * thread.
         */
        public void onEventMainThread(EventBusEntities.LoginEvent e) {
            msgs.add(e.getMsg());
        }
    }

    @Test
    public void registerFromTheTabLogsTheNewUserInAndLeadsToCertification() {
        MainActivity main = myInfoTab();
        click(main, R.id.myinfo_tv_register);
        RegisterFirstStepActivity first = next(main, RegisterFirstStepActivity.class);
        // phone format, then the taken-number check
        type(first, R.id.fragment_register_et_phone, "12345");
        click(first, R.id.fragment_register_btn_next);
        assertEquals(first.getString(R.string.phonenum_illegal), toast());
        // newAccount returns a number that is already registered, so the server's taken-number
        // reply appears and no next step starts.
        type(first, R.id.fragment_register_et_phone, newAccount());
        click(first, R.id.fragment_register_btn_next);
        assertEquals("该手机号已注册，可直接登录", toast());
        assertNull(Shadows.shadowOf(first).getNextStartedActivity());

        String phone = freshPhone();
        type(first, R.id.fragment_register_et_phone, phone);
        click(first, R.id.fragment_register_btn_next);
        // Opening the second step sends a code by itself, so a code already exists and the send
        // button starts disabled during its countdown.
        RegisterSecondStepActivity second = next(first, RegisterSecondStepActivity.class);
        String code = BackendServer.smsCode(phone);
        assertNotNull("a code is sent on open", code);
        assertFalse(view(second, R.id.register_two_sendVerifyCode).isEnabled());
        // after the countdown a new code can be asked for; the old one is spent
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(view(second, R.id.register_two_sendVerifyCode).isEnabled());
        click(second, R.id.register_two_sendVerifyCode);
        String resent = BackendServer.smsCode(phone);
        assertNotEquals(code, resent);

        // The form checks the code, then the password, then the terms checkbox; each toast appears
        // only once the earlier fields pass.
        click(second, R.id.register_two_btn_register);
        assertEquals(second.getString(R.string.verifycode_warn), toast());
        type(second, R.id.register_two_et_verifyCode, resent);
        type(second, R.id.register_two_et_pwd, "abc");
        click(second, R.id.register_two_btn_register);
        assertEquals(second.getString(R.string.pwd_warn), toast());
        type(second, R.id.register_two_et_pwd, "abc123");
        click(second, R.id.register_two_btn_register);
        assertEquals(second.getString(R.string.register_service_warn), toast());
        ((CheckBox) view(second, R.id.register_two_cb_service)).setChecked(true);
        click(second, R.id.register_two_btn_register);

        RegisterSuccActivity succ = next(second, RegisterSuccActivity.class);
        assertTrue(second.isFinishing());
        assertTrue("the first step closes on registerSucc", first.isFinishing());
        assertEquals(phone, SharedPrefUtil.getUserInfo().getPhone());
        assertFalse(SharedPrefUtil.isTokenEmpty());
        // the tab switched to the logged-in panel
        assertTrue(shown(main, R.id.myinfo_rl_loggedIn));
        assertEquals("用户 " + phone, text(main, R.id.myinfo_tv_user));
        // The association button opens certification and closes the success screen.
        click(succ, R.id.register_succ_btn_association);
        next(succ, CertificationActivity.class);
        assertTrue(succ.isFinishing());
    }

    @Test
    public void loginFromTheTabLoadsPatientsAndAWrongPasswordShowsTheServersMessage() {
        // The user is created with the password abc123, which the second attempt uses.
        String phone = newUser("林晓");
        MainActivity main = myInfoTab();
        // Registered before any click, so an empty list after the failed attempt would show it
        // posted nothing; the final single loginSucc proves exactly one event.
        LoginEvents events = new LoginEvents();
        click(main, R.id.myinfo_tv_login);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_pwd, "wrong1");
        click(login, R.id.login_btn_login);
        assertEquals("用户名或密码有误", toast());
        assertTrue(SharedPrefUtil.isTokenEmpty());
        assertFalse(login.isFinishing());

        type(login, R.id.login_et_pwd, "abc123");
        click(login, R.id.login_btn_login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertEquals(List.of("loginSucc"), events.msgs);
        UserEntity user = SharedPrefUtil.getUserInfo();
        assertEquals(phone, user.getPhone());
        assertEquals("林晓", user.getPatient().getRealName());
        assertEquals(1, SharedPrefUtil.getPatients().size());
        assertEquals("林晓 " + phone, text(main, R.id.myinfo_tv_user));
        assertEquals("已绑定0个挂号平台", text(main, R.id.myinfo_tv_binding_info));
        assertTrue(shown(main, R.id.my_info_btn_logout));
        assertFalse(shown(main, R.id.myinfo_ll_unlogin));
    }

    @Test
    public void loginChecksItsFieldsAndSurvivesRegistrationReturningWithoutCredentials() {
        // Phone format and empty password are checked before any request; only then does the
        // server answer that the number is unregistered.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_phone, "1380000");
        click(login, R.id.login_btn_login);
        assertEquals(login.getString(R.string.phonenum_illegal), toast());
        type(login, R.id.login_et_phone, freshPhone());
        click(login, R.id.login_btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_et_pwd, "abc123");
        click(login, R.id.login_btn_login);
        assertEquals("该手机号尚未注册", toast());

        // registration ends with RESULT_OK and no Intent (RegisterFirstStepActivity on registerSucc)
        click(login, R.id.login_register_now);
        // The child screen is launched by hand from the intent login started for a result, and its
        // result is fed back through receiveResult.
        Intent started = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterFirstStepActivity first = launch(RegisterFirstStepActivity.class, started);
        // Posting registerSucc makes the first step finish with RESULT_OK and a null result
        // intent, as it does after a real registration.
        EventBus.getDefault().post(new EventBusEntities.RegisterEvent("registerSucc"));
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(first).getResultCode());
        Shadows.shadowOf(login).receiveResult(started, Shadows.shadowOf(first).getResultCode(),
                Shadows.shadowOf(first).getResultIntent());
        // Login must finish even though the returned intent carries no credentials.
        settle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsInWithIt() {
        String phone = newUser("周远");
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.login_forget_password);
        Intent started = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, started);

        // A malformed number keeps the send button disabled. A well-formed but unregistered one
        // enables it, but the server refuses and issues no code.
        type(forget, R.id.forgetPwd_et_phone, "1390000");
        assertFalse(view(forget, R.id.forgetPwd_sendVerifyCode).isEnabled());
        String stranger = freshPhone();
        type(forget, R.id.forgetPwd_et_phone, stranger);
        assertTrue(view(forget, R.id.forgetPwd_sendVerifyCode).isEnabled());
        click(forget, R.id.forgetPwd_sendVerifyCode);
        assertEquals("该手机号尚未注册", toast());
        assertNull(BackendServer.smsCode(stranger));

        type(forget, R.id.forgetPwd_et_phone, phone);
        click(forget, R.id.forgetPwd_sendVerifyCode);
        String code = BackendServer.smsCode(phone);
        assertNotNull(code);
        // Picks a six-digit code guaranteed to differ from the real one; the rejection leaves the
        // screen open.
        type(forget, R.id.forgetPwd_et_verifyCode, code.equals("000000") ? "000001" : "000000");
        type(forget, R.id.forgetPwd_et_newPwd, "new456");
        click(forget, R.id.forgetPwd_btn_submit);
        assertEquals("修改失败，请稍后重试", toast());
        assertFalse(forget.isFinishing());
        type(forget, R.id.forgetPwd_et_verifyCode, code);
        click(forget, R.id.forgetPwd_btn_submit);
        assertTrue(forget.isFinishing());

        // The result carries the new password back; login fills it in, logs in with it and
        // finishes.
        Shadows.shadowOf(login).receiveResult(started, Shadows.shadowOf(forget).getResultCode(),
                Shadows.shadowOf(forget).getResultIntent());
        settle();
        assertEquals("new456", text(login, R.id.login_et_pwd));
        assertTrue(login.isFinishing());
        assertEquals(phone, SharedPrefUtil.getUserInfo().getPhone());
        assertEquals("周远", SharedPrefUtil.getUserInfo().getPatient().getRealName());
    }

    /** Logs in through the login screen a user who may have no patient yet. */
    static void loginAccount(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_pwd, "abc123");
        click(login, R.id.login_btn_login);
        // Waits for the login screen to finish instead of asserting straight away, because the
        // login request completes later.
        waitFor("login", login::isFinishing);
    }

    static void confirmDialog() {
        // Expects the latest dialog to be an AlertDialog with a positive button; settle then runs
        // the work that the click posts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Kept static so that backOnline can stop the server that apiErrorPage started.
     */
    private static HttpServer gateway;

    /** Until backOnline(), the app's API calls meet a gateway that answers every one with an HTML error page. */
    static void apiErrorPage() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the server URL.
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.clinicapp.example"), 0), 0);
        gateway.createContext("/", ex -> {
            // Every request, whatever its path, gets status 502 and an HTML body, so the app
            // receives a non-JSON error reply for each call.
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        WebService.setServer("http://api.clinicapp.example:" + gateway.getAddress().getPort());
    }

    static void backOnline() {
        WebService.setServer(WebService.SERVER_NORMAL);
        // The null check lets backOnline run even when apiErrorPage never started a gateway.
        if (gateway != null) gateway.stop(0);
        gateway = null;
    }

    @Test
    public void certificationChecksTheIdCardAndMakesTheOwnProfileTheUsersPatient() {
        // An account from newAccount has no patient, so after login the user row asks for
        // certification instead of opening the profile.
        String phone = newAccount();
        loginAccount(phone);
        assertNull(SharedPrefUtil.getUserInfo().getPatient());
        MainActivity main = myInfoTab();
        assertEquals("用户 " + phone, text(main, R.id.myinfo_tv_user));
        click(main, R.id.myinfo_rl_loggedIn);
        assertEquals("请先进行实名认证", toast());
        CertificationActivity cert = next(main, CertificationActivity.class);
        assertEquals(phone, text(cert, R.id.certification_tv_phone));

        click(cert, R.id.certification_btn_submit);
        assertEquals("请输入姓名", toast());
        type(cert, R.id.certification_et_name, "陈静");
        String id = freshIdCard();
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        // Two wrong inputs are tried: the first 17 characters only, and 18 characters with a
        // different check digit. Each must show the toast and open no confirmation dialog, so the
        // latest dialog stays the one recorded before.
        String[] wrong = {id.substring(0, 17), id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0')};
        for (String w : wrong) {
            type(cert, R.id.certification_et_IDCard, w);
            click(cert, R.id.certification_btn_submit);
            assertEquals(w, "请输入18位正确的身份证号", toast());
            assertTrue(before == ShadowAlertDialog.getLatestDialog());
        }
        // a lower-case x is taken as X
        while (id.charAt(17) != 'X') id = freshIdCard();
        // Regenerates until the check character is X, which happens for about one number in
        // eleven, then submits it as a lowercase x.
        type(cert, R.id.certification_et_IDCard, id.substring(0, 17) + "x");
        click(cert, R.id.certification_btn_submit);
        // The confirmation shows the name and the upper-cased number on two lines.
        assertEquals("陈静\n" + id, Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmDialog();

        assertEquals("认证成功！", toast());
        assertTrue(shown(cert, R.id.certification_ll_succ));
        assertFalse(shown(cert, R.id.certification_ll_doing));
        assertEquals(id, text(cert, R.id.certification_succ_tv_IDCard));
        assertEquals("陈静", SharedPrefUtil.getUserInfo().getPatient().getRealName());
        assertEquals(id, SharedPrefUtil.getUserInfo().getPatient().getIdCard());
        assertEquals(1, SharedPrefUtil.getPatients().size());
        assertEquals("陈静 " + phone, text(main, R.id.myinfo_tv_user));
        click(cert, R.id.certification_btn_association);
        UserinfoActivity info = next(cert, UserinfoActivity.class);
        // The association button passes the certified patient to the profile screen as the
        // choosePatient extra.
        assertEquals(id, ((PatientEntity) info.getIntent().getSerializableExtra("choosePatient")).getIdCard());

        // certified: the read-only panel, and the same ID card cannot certify another account
        CertificationActivity again = launch(CertificationActivity.class, null);
        assertTrue(shown(again, R.id.certification_ll_authed));
        assertFalse(shown(again, R.id.certification_btn_submit));
        assertEquals("陈静", text(again, R.id.certification_authed_tv_name));
        // A second account submitting the same number is refused by the server, and its patient
        // stays null.
        loginAccount(newAccount());
        CertificationActivity other = launch(CertificationActivity.class, null);
        type(other, R.id.certification_et_name, "陈静");
        type(other, R.id.certification_et_IDCard, id);
        click(other, R.id.certification_btn_submit);
        confirmDialog();
        assertEquals("认证失败，请稍后重试", toast());
        assertNull(SharedPrefUtil.getUserInfo().getPatient());
    }

    @Test
    public void certificationEndsOnItsSuccessPanelWhenThePatientReloadMeetsAnErrorPage() throws IOException {
        loginAccount(newAccount());
        CertificationActivity cert = launch(CertificationActivity.class, null);
        type(cert, R.id.certification_et_name, "林夕");
        String id = freshIdCard();
        type(cert, R.id.certification_et_IDCard, id);
        click(cert, R.id.certification_btn_submit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the next main-looper task runs here, so the certification request completes before
        // the gateway takes over.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // the certification goes to the backend
        apiErrorPage(); // the patient list reload after it does not
        try {
            settle();
        } finally {
            // The finally block restores the real server even when settle throws, so later tests
            // do not meet the error page.
            backOnline();
        }
        // The progress dialog is closed and the success panel shown despite the failed reload, and
        // the stored patient already carries the certified number.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(cert, R.id.certification_ll_succ));
        assertEquals(id, SharedPrefUtil.getUserInfo().getPatient().getIdCard());
    }

    @Test
    public void logoutFromTheTabClearsTheUserAndShowsTheLoggedOutPanel() {
        login(newUser("吴桐"), "abc123");
        MainActivity main = myInfoTab();
        assertTrue(shown(main, R.id.myinfo_rl_loggedIn));
        LoginEvents events = new LoginEvents();
        click(main, R.id.my_info_btn_logout);
        // Logout posts exactly one "logout" event and clears both the token and the stored
        // patients.
        assertEquals(List.of("logout"), events.msgs);
        assertTrue(SharedPrefUtil.isTokenEmpty());
        assertTrue(SharedPrefUtil.getPatients().isEmpty());
        assertTrue(shown(main, R.id.myinfo_ll_unlogin));
        assertFalse(shown(main, R.id.myinfo_rl_loggedIn));
        assertFalse(shown(main, R.id.my_info_btn_logout));
        // logged out, the user row leads to login
        click(main, R.id.myinfo_rl_myorder);
        next(main, LoginActivity.class);
    }
}
