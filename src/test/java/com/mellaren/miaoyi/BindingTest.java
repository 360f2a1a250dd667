package com.mellaren.miaoyi;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.ui.activity.BindingActivity;
import com.mellaren.miaoyi.ui.activity.BindingChooseActivity;
import com.mellaren.miaoyi.ui.activity.BindingInfoActivity;
import com.mellaren.miaoyi.ui.activity.FamilyMembersActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.MyBindingActivity;
import com.mellaren.miaoyi.ui.activity.UserinfoActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.mellaren.miaoyi.BookingTest.network;
import static com.mellaren.miaoyi.PatientTest.addRelative;
import static com.mellaren.miaoyi.PatientTest.bindOwnAccount;
import static com.mellaren.miaoyi.PatientTest.confirmDialog;
import static com.mellaren.miaoyi.PatientTest.familyMembers;
import static com.mellaren.miaoyi.PatientTest.mine;
import static com.mellaren.miaoyi.PatientTest.serverProfiles;
import static com.mellaren.miaoyi.PatientTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Binding patients to hospital platforms and a bound account's info (issue 5, jobs 4-6). */
public class BindingTest extends AppTest {

    /** Rows of UserinfoActivity after its header: the config's source types in order. */
    private static final int BJ114 = 1, YYXT = 2, SH160 = 3;

    /** The user's own info, from the "我的" tab's logged-in header. */
    private static UserinfoActivity ownInfo() {
        MainActivity main = mine();
        click(main, R.id.myinfo_rl_loggedIn);
        return next(main, UserinfoActivity.class);
    }

    private static BindingChooseActivity choose(UserinfoActivity info, int row) {
        clickRow(view(info, R.id.userinfo_lv_boundsource), row);
        return next(info, BindingChooseActivity.class);
    }

    private static String status(UserinfoActivity info, int row) {
        ListView lv = view(info, R.id.userinfo_lv_boundsource);
        View v = lv.getAdapter().getView(row, null, lv);
        return ((TextView) v.findViewById(R.id.userinfo_tv_boundStatus)).getText().toString();
    }

    private static JSONObject boundProfile(String phone, int profile, String code) {
        return JSON.parseObject(api("GET", "/profiles/" + profile + "/bound-source-profile/" + code, null, token(phone)));
    }

    private static String platformPassword(String phone, int profile, String code) {
        return JSON.parseObject(api("POST", "/profiles/" + profile + "/bound-source-profile/" + code + "/get-password",
                new JSONObject().fluentPut("password", "abc123"), token(phone))).getString("password");
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Types into the EditText of the latest dialog and confirms it. */
    private static void answerDialog(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        confirmDialog();
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    // ------------------------------------------------------------------ job 4: new account (3001)

    @Test
    public void newAccountWithSmsCodeBindsAndShowsThePassword() {
        String phone = newUser("冯博");
        login(phone, "abc123");
        UserinfoActivity info = ownInfo();
        BindingChooseActivity choose = choose(info, BJ114);
        assertEquals("绑定北京预约挂号平台", text(choose, R.id.binding_info_tv_title));
        assertEquals(View.GONE, view(choose, R.id.binding_choose_rl_easy).getVisibility()); // own profile
        click(choose, R.id.binding_choose_rl_new);
        BindingActivity bind = next(choose, BindingActivity.class);
        assertEquals("已经向" + masked(phone) + "发送了短信验证码", text(bind, R.id.binding_new_tv_tip));
        type(bind, R.id.binding_new_et_verifyCode, "000000".equals(BackendServer.smsCode(phone)) ? "111111" : "000000");
        click(bind, R.id.binding_new_btn_confirmbind);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.binding_new_et_verifyCode, BackendServer.smsCode(phone));
        click(bind, R.id.binding_new_btn_confirmbind);
        int self = SharedPrefUtil.getPatients().get(0).getId();
        assertEquals("恭喜您成功绑定北京预约挂号平台", text(bind, R.id.binding_succ_tv_source));
        assertEquals("您的北京预约挂号平台密码是" + platformPassword(phone, self, "bj114"), text(bind, R.id.binding_succ_tv_pwd));
        assertTrue(choose.isFinishing());
        assertEquals("已绑定", status(info, BJ114));
        assertTrue(SharedPrefUtil.getUserInfo().getPatient().getBoundSourceTypes().contains("bj114"));
        assertTrue(SharedPrefUtil.getPatients().get(0).getBoundSourceTypes().contains("bj114"));
    }

    @Test
    public void newAccountWithoutSmsCodeWhereThePlatformNeedsNone() {
        String phone = newUser("卫青");
        login(phone, "abc123");
        UserinfoActivity info = ownInfo();
        BindingChooseActivity choose = choose(info, YYXT);
        click(choose, R.id.binding_choose_rl_new);
        BindingActivity bind = next(choose, BindingActivity.class);
        assertEquals("可以关联您的手机号" + masked(phone), text(bind, R.id.binding_new_tv_tip));
        assertEquals(View.GONE, view(bind, R.id.binding_ll_verify).getVisibility());
        click(bind, R.id.binding_new_btn_confirmbind);
        int self = SharedPrefUtil.getPatients().get(0).getId();
        assertEquals("您的医院自助挂号系统密码是" + platformPassword(phone, self, "yyxt"), text(bind, R.id.binding_succ_tv_pwd));
        assertEquals("已绑定", status(info, YYXT));
    }

    // ------------------------------------------------------------------ job 4: existing account (3002)

    @Test
    public void existingAccountBindsThroughTheConfigsForm() {
        String phone = newUser("蒋欣");
        login(phone, "abc123");
        UserinfoActivity info = ownInfo();
        BindingChooseActivity choose = choose(info, BJ114);
        click(choose, R.id.binding_choose_rl_haveCount);
        BindingActivity bind = next(choose, BindingActivity.class);
        assertEquals("请输入您在北京预约挂号平台注册的账号", text(bind, R.id.binding_tv_tip));
        ViewGroup form = view(bind, R.id.binding_ll_include);
        assertEquals(3, form.getChildCount());
        EditText etPhone = (EditText) find(form.getChildAt(0), EditText.class);
        EditText etPwd = (EditText) find(form.getChildAt(1), EditText.class);
        TextView cardType = form.getChildAt(2).findViewById(R.id.binding_textview_tv_submit);
        etPhone.setText("13700000000");
        click(bind, R.id.binding_btn_confirmbind);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        etPwd.setText("wrong");
        click(bind, R.id.binding_btn_confirmbind);
        assertEquals("用户名或密码有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(bind, R.id.binding_ll_succ).getVisibility());
        cardType.performClick();
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("护照", cardType.getText().toString());
        etPwd.setText("bj1234");
        click(bind, R.id.binding_btn_confirmbind);
        assertEquals("恭喜您成功绑定北京预约挂号平台", text(bind, R.id.binding_succ_tv_source));
        assertEquals(View.GONE, view(bind, R.id.binding_succ_tv_pwd).getVisibility());
        assertEquals("已绑定", status(info, BJ114));
        assertEquals("13700000000", boundProfile(phone, SharedPrefUtil.getPatients().get(0).getId(), "bj114").getString("phone"));
    }

    // ------------------------------------------------------------------ job 4: one-tap bind (and job 1's reload)

    @Test
    public void oneTapBindSharesTheOwnersAccountOnceTheOwnerIsBound() {
        String phone = newUser("韩梅");
        bindOwnAccount(phone, "sh160");
        int relative = addRelative(phone, "韩雪");
        login(phone, "abc123");
        FamilyMembersActivity fam = familyMembers();
        clickRow(view(fam, R.id.patient_lv_patients), 0);
        UserinfoActivity info = next(fam, UserinfoActivity.class);
        // the owner has no bj114 account yet: offered, but not clickable
        BindingChooseActivity bj = choose(info, BJ114);
        assertEquals(View.VISIBLE, view(bj, R.id.binding_choose_rl_easy).getVisibility());
        assertFalse(view(bj, R.id.binding_choose_rl_easy).isClickable());
        assertEquals("请先绑定韩梅的北京预约挂号平台账号", text(bj, R.id.binding_choose_tv_easy_tip));
        // yyxt has no one-tap bind
        assertEquals(View.GONE, view(choose(info, YYXT), R.id.binding_choose_rl_easy).getVisibility());

        BindingChooseActivity choose = choose(info, SH160);
        assertTrue(view(choose, R.id.binding_choose_rl_easy).isClickable());
        click(choose, R.id.binding_choose_rl_easy);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
        assertEquals("已绑定", status(info, SH160));
        assertTrue(screen(fam), screen(fam).contains("韩雪 | 已绑定1个挂号平台"));
        assertEquals(phone, boundProfile(phone, relative, "sh160").getString("phone"));
        assertTrue(serverProfiles(phone).getJSONObject(1).getJSONArray("boundSourceTypes").contains("sh160"));
    }

    // ------------------------------------------------------------------ job 5: a bound account's info

    @Test
    public void boundAccountInfoMasksThePhoneAndRevealsThePasswordAfterTheAppPassword() {
        login("13800000000", "123456");
        UserinfoActivity info = ownInfo();
        clickRow(view(info, R.id.userinfo_lv_boundsource), YYXT);
        BindingInfoActivity bi = next(info, BindingInfoActivity.class);
        assertEquals("医院自助挂号系统", text(bi, R.id.binding_info_tv_title));
        assertEquals("张伟", text(bi, R.id.binding_info_tv_name));
        assertEquals("138****0000", text(bi, R.id.binding_info_tv_phone));
        assertEquals("******", text(bi, R.id.binding_info_tv_pwd));
        click(bi, R.id.binding_info_iv_pwd);
        answerDialog("654321");
        assertEquals("密码错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("******", text(bi, R.id.binding_info_tv_pwd));
        click(bi, R.id.binding_info_iv_pwd);
        answerDialog("123456");
        assertEquals("yy2024", text(bi, R.id.binding_info_tv_pwd));
        click(bi, R.id.binding_info_iv_pwd);
        assertEquals("******", text(bi, R.id.binding_info_tv_pwd));
    }

    @Test
    public void boundAccountPasswordUpdateIsStored() {
        String phone = newUser("曹阳");
        bindOwnAccount(phone, "yyxt");
        login(phone, "abc123");
        UserinfoActivity info = ownInfo();
        clickRow(view(info, R.id.userinfo_lv_boundsource), YYXT);
        BindingInfoActivity bi = next(info, BindingInfoActivity.class);
        assertEquals(masked(phone), text(bi, R.id.binding_info_tv_phone));
        assertEquals("如果您在医院自助挂号系统修改了密码，请更新密码", text(bi, R.id.binding_info_tv_updatePwd));
        click(bi, R.id.binding_info_btn_updatePwd);
        answerDialog("new789");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new789", platformPassword(phone, SharedPrefUtil.getPatients().get(0).getId(), "yyxt"));
        click(bi, R.id.binding_info_iv_pwd);
        assertEquals("new789", text(bi, R.id.binding_info_tv_pwd));

        // a network error (no answer at all) closes the dialog and says so
        click(bi, R.id.binding_info_btn_updatePwd);
        network(false);
        try {
            answerDialog("new000");
        } finally {
            network(true);
        }
        assertEquals("更新失败，请检查新密码是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("new789", platformPassword(phone, SharedPrefUtil.getPatients().get(0).getId(), "yyxt"));
    }

    // ------------------------------------------------------------------ job 6: MyBindingActivity

    @Test
    public void myBindingOpensBindingAndBoundInfoWithTheKeysTheyRead() {
        String phone = newUser("彭飞");
        bindOwnAccount(phone, "yyxt");
        login(phone, "abc123");
        mine();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyBindingActivity.class);
        in.putExtra("patient", SharedPrefUtil.getUserInfo().getPatient());
        MyBindingActivity mb = launch(MyBindingActivity.class, in);
        assertEquals("彭飞的号源", text(mb, R.id.my_bind_title));
        ListView lv = view(mb, R.id.my_bind_lv_sourceType);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.binding_tv_tobind).performClick();
        assertEquals("绑定北京预约挂号平台", text(next(mb, BindingChooseActivity.class), R.id.binding_info_tv_title));
        clickRow(view(mb, R.id.my_bind_lv_sourceType), 2);
        assertEquals("绑定上海健康云挂号", text(next(mb, BindingChooseActivity.class), R.id.binding_info_tv_title));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.binding_tv_binded).performClick();
        settle();
        BindingInfoActivity bi = next(mb, BindingInfoActivity.class);
        assertEquals("医院自助挂号系统", text(bi, R.id.binding_info_tv_title));
        assertEquals(masked(phone), text(bi, R.id.binding_info_tv_phone));
    }
}
