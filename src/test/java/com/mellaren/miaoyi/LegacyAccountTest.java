/*
 * Starts the account screens directly: settings, password change, my account, the me tab and the
 * two registration steps. They run against the backend that tests reach through api and the login
 * helpers, and the tests check validation toasts, the stored session and the screens each one
 * opens. Fragments are placed by host into an empty FragmentActivity instead of MainActivity.
 * Login events are watched through AccountTest.LoginEvents, which each test creates just before
 * the action whose messages it checks.
 */
package com.mellaren.miaoyi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.ChangePasswordActivity;
import com.mellaren.miaoyi.ui.activity.FamilyMembersActivity;
import com.mellaren.miaoyi.ui.activity.LoginActivity;
import com.mellaren.miaoyi.ui.activity.MyAccountActivity;
import com.mellaren.miaoyi.ui.activity.RegisterSuccActivity;
import com.mellaren.miaoyi.ui.activity.SettingActivity;
import com.mellaren.miaoyi.ui.activity.ShareActivity;
import com.mellaren.miaoyi.ui.activity.WebActivity;
import com.mellaren.miaoyi.ui.fragment.MeFragment;
import com.mellaren.miaoyi.ui.fragment.RegisterFragmentOne;
import com.mellaren.miaoyi.ui.fragment.RegisterFragmentTwo;
import com.mellaren.miaoyi.utils.DataCleanManager;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.mellaren.miaoyi.AccountTest.freshPhone;
import static com.mellaren.miaoyi.AccountTest.loginAccount;
import static com.mellaren.miaoyi.AccountTest.newAccount;
import static com.mellaren.miaoyi.AccountTest.shown;
import static com.mellaren.miaoyi.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account screens of other versions, started directly with the extras they read. */
public class LegacyAccountTest extends AppTest {

    /** Hosts a fragment in a plain FragmentActivity, as MainActivity hosts its tabs. */
    static FragmentActivity host(Fragment f) {
        // setup() takes the empty activity through create, start and resume, so the fragment is
        // added to a running activity.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when host returns.
        // android.R.id.content puts it at the activity's root.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        settle();
        return a;
    }

    @Test
    public void settingShowsAndClearsTheImageCacheSharesAndLogsOut() throws Exception {
        login(newUser("韩梅"), "abc123");
        // The cache is emptied first, so the files written below are its whole content and the
        // expected size is exact.
        DataCleanManager.cleanCustomCache(ImageLoaderUtil.CACHEPATH);
        File cache = new File(ImageLoaderUtil.CACHEPATH, "sub");
        cache.mkdirs();
        // 1536 bytes in a subfolder plus 512 bytes at the top make 2048 bytes, shown as 2.00KB.
        // This also checks that nested files are counted.
        Files.write(new File(cache, "a.png").toPath(), new byte[1536]);
        Files.write(new File(ImageLoaderUtil.CACHEPATH, "b.png").toPath(), new byte[512]);
        SettingActivity setting = launch(SettingActivity.class, null);
        assertEquals("2.00KB", text(setting, R.id.setting_tv_cache_size));
        click(setting, R.id.setting_rl_cache);
        // The label is polled until it reads 0KB instead of being checked once right after the
        // click.
        waitFor("cache cleared", () -> "0KB".equals(text(setting, R.id.setting_tv_cache_size)));
        assertEquals("清理成功", toast());
        // The cache folder itself remains. Only its content, including the subfolder, is removed.
        assertEquals(0, new File(ImageLoaderUtil.CACHEPATH).listFiles().length);

        click(setting, R.id.setting_rl_share);
        Intent share = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share starts ShareActivity with no extras at all.
        assertEquals(null, share.getExtras());
        click(setting, R.id.setting_rl_changePwd);
        next(setting, ChangePasswordActivity.class);

        AccountTest.LoginEvents events = new AccountTest.LoginEvents();
        click(setting, R.id.setting_btn_logout);
        // Logout posts exactly one login event, with the message logout. It also empties the token
        // and the stored patients before the screen finishes.
        assertEquals(List.of("logout"), events.msgs);
        assertTrue(SharedPrefUtil.isTokenEmpty());
        assertTrue(SharedPrefUtil.getPatients().isEmpty());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        String phone = newUser("钱程");
        login(phone, "abc123");
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, null);
        // With every field empty, the missing old password is reported first. The checks then
        // follow in order: new password format, confirmation match, and finally the server's check
        // of the old password.
        click(change, R.id.changePwd_btn_save);
        assertEquals(change.getString(R.string.change_pwd_old_hint), toast());
        type(change, R.id.changePwd_et_oldPwd, "wrong9");
        // ab fails the new-password format check before the confirmation field is read.
        type(change, R.id.changePwd_et_newPwd, "ab");
        click(change, R.id.changePwd_btn_save);
        assertEquals("新密码格式不正确", toast());
        type(change, R.id.changePwd_et_newPwd, "new789");
        type(change, R.id.changePwd_et_newPwd_confirm, "new780");
        click(change, R.id.changePwd_btn_save);
        assertEquals(change.getString(R.string.change_pwd_not_same), toast());
        type(change, R.id.changePwd_et_newPwd_confirm, "new789");
        click(change, R.id.changePwd_btn_save);
        // A wrong old password is refused by the server, and the screen stays open so the user can
        // try again.
        assertEquals("修改失败，请稍后重试", toast());
        assertFalse(change.isFinishing());
        type(change, R.id.changePwd_et_oldPwd, "abc123");
        click(change, R.id.changePwd_btn_save);
        assertEquals("修改成功", toast());
        assertTrue(change.isFinishing());
        // Logging in through the API with new789 confirms that the backend stored the new
        // password.
        api("POST", "/auth/login", new JSONObject().fluentPut("phone", phone).fluentPut("password", "new789"), null);
    }

    @Test
    public void myAccountShowsTheProfileOpensWithoutOneAndLogsOut() {
        // A user made by newAccount is shown without a name, as 未填写, and the screen still opens.
        loginAccount(newAccount());
        MyAccountActivity uncertified = launch(MyAccountActivity.class, null);
        assertEquals("未填写", text(uncertified, R.id.myaccount_tv_name));

        String phone = newUser("孙悦");
        login(phone, "abc123");
        MyAccountActivity account = launch(MyAccountActivity.class, null);
        assertEquals("孙悦", text(account, R.id.myaccount_tv_name));
        // The phone is masked: the first three digits are followed by four asterisks.
        assertTrue(text(account, R.id.myaccount_tv_phone).startsWith(phone.substring(0, 3) + "****"));
        // The ID card text is compared with the profile stored at login, not with a literal value.
        assertEquals(SharedPrefUtil.getUserInfo().getPatient().getIdCard(), text(account, R.id.myaccount_tv_IDCard));
        click(account, R.id.myaccount_rl_changePwd);
        next(account, ChangePasswordActivity.class);
        AccountTest.LoginEvents events = new AccountTest.LoginEvents();
        click(account, R.id.myaccount_btn_logout);
        assertEquals(List.of("logout"), events.msgs);
        assertTrue(SharedPrefUtil.isTokenEmpty());
        assertTrue(account.isFinishing());
    }

    @Test
    public void meFragmentFollowsLoginAndLogoutAndOpensTheAccountPages() {
        // The user exists but is not logged in yet, so the fragment first shows its logged-out
        // block.
        String phone = newUser("赵雷");
        MeFragment me = new MeFragment();
        FragmentActivity a = host(me);
        assertTrue(shown(a, R.id.my_ll_unlogin));
        click(a, R.id.my_tv_login);
        LoginActivity login = next(a, LoginActivity.class);
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_pwd, "abc123");
        // Login happens in LoginActivity while the fragment stays in its host. The assertions
        // below show the fragment switching its blocks in place.
        click(login, R.id.login_btn_login);
        assertTrue(shown(a, R.id.my_ll_loggedin));
        assertTrue(shown(a, R.id.my_ll_authed));
        assertFalse(shown(a, R.id.my_ll_unauth));
        assertEquals("赵雷", text(a, R.id.my_tv_name));
        click(a, R.id.fragment_me_patients);
        next(a, FamilyMembersActivity.class);
        click(a, R.id.fragment_me_setting);
        SettingActivity setting = next(a, SettingActivity.class);
        // Logging out from settings also reaches the fragment, which returns to the logged-out
        // block.
        click(setting, R.id.setting_btn_logout);
        assertTrue(shown(a, R.id.my_ll_unlogin));
        assertFalse(shown(a, R.id.my_ll_loggedin));
        // Once logged out, the score entry opens LoginActivity.
        click(a, R.id.fragment_me_my_score);
        next(a, LoginActivity.class);
    }

    @Test
    public void registerFragmentsCheckThePhoneThenSignUpWithTheCode() {
        RegisterFragmentOne one = new RegisterFragmentOne();
        List<String> next = new ArrayList<>();
        // The listener receives the phone number when step one passes its checks. Collecting calls
        // in a list proves that it fires once, and only for the valid number.
        one.setOnNextStepListener(next::add);
        FragmentActivity a = host(one);
        // 2000 is not a valid phone number, so the field shows an error and the listener is not
        // called.
        type(a, R.id.fragment_register_et_phone, "2000");
        click(a, R.id.fragment_register_btn_next);
        assertEquals(a.getString(R.string.phonenum_illegal), ((EditText) view(a, R.id.fragment_register_et_phone)).getError().toString());
        type(a, R.id.fragment_register_et_phone, newAccount());
        click(a, R.id.fragment_register_btn_next);
        // The server refuses a phone that is already registered and shows a toast.
        assertEquals("该手机号已注册，可直接登录", toast());
        String phone = freshPhone();
        type(a, R.id.fragment_register_et_phone, phone);
        click(a, R.id.fragment_register_btn_next);
        assertEquals(List.of(phone), next);

        RegisterFragmentTwo two = new RegisterFragmentTwo();
        // Step two needs the phone before it is hosted, because the code is requested as soon as
        // the step opens.
        two.setPhoneNum(phone);
        FragmentActivity b = host(two);
        // BackendServer.smsCode reads the code the test backend holds for this phone.
        String code = BackendServer.smsCode(phone);
        assertNotNull("a code is sent when the step opens", code);
        click(b, R.id.register_two_tv_service);
        assertEquals(WebService.SERVICE, next(b, WebActivity.class).getIntent().getStringExtra("URL"));
        AccountTest.LoginEvents events = new AccountTest.LoginEvents();
        type(b, R.id.register_two_et_verifyCode, code);
        type(b, R.id.register_two_et_pwd, "abc123");
        click(b, R.id.register_two_btn_register);
        // The service terms must be accepted. With the box unchecked, the form is refused even
        // with a valid code and password.
        assertEquals(b.getString(R.string.register_service_warn), toast());
        ((CheckBox) view(b, R.id.register_two_cb_service)).setChecked(true);
        click(b, R.id.register_two_btn_register);
        // Registration also logs the user in. The host finishes, the success screen opens, one
        // loginSucc event is posted, and the phone and token are stored.
        assertTrue(b.isFinishing());
        next(b, RegisterSuccActivity.class);
        assertEquals(List.of("loginSucc"), events.msgs);
        assertEquals(phone, SharedPrefUtil.getUserInfo().getPhone());
        assertFalse(SharedPrefUtil.isTokenEmpty());
    }
}
