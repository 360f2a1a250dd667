/*
 * Drives the 我的 tab's remaining rows against the test backend and checks what each screen shows
 * and which Intent it starts next. Tests first set state up through backend calls such as api,
 * newUser and login. They then build expected values from the config and user info the app cached
 * in SharedPrefUtil. Two static helpers hold shared steps: jsEvent fires the web page's JS bridge
 * from a background thread, and callServiceLine walks the service row from the shown number to the
 * dial Intent.
 */
package com.mellaren.miaoyi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.AboutActivity;
import com.mellaren.miaoyi.ui.activity.BindingChooseActivity;
import com.mellaren.miaoyi.ui.activity.BindingInfoActivity;
import com.mellaren.miaoyi.ui.activity.FeedbackActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseHospitalActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseHospitalDeptActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.ShareActivity;
import com.mellaren.miaoyi.ui.activity.UserinfoActivity;
import com.mellaren.miaoyi.ui.activity.WebActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.mellaren.miaoyi.AccountTest.myInfoTab;
import static com.mellaren.miaoyi.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "我的" tab's other rows: user info, feedback, about and terms, share, service line. */
public class MyInfoTest extends AppTest {

    /**
     * Binds the profile to yyxt through the backend before the app logs in, so the tab's summary
     * counts exactly one bound platform and the info list holds one bound row among the config's
     * platforms.
     */
    @Test
    public void userInfoShowsThePatientAndTheHospitalAccountsBoundToIt() {
        String phone = newUser("郑琳");
        // This token comes from a direct backend login, apart from the app's own login further
        // down, and authorises the profile calls that follow.
        String token = JSON.parseObject(api("POST", "/auth/login",
                new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123"), null)).getString("token");
        // The first profile listed for a fresh user is taken as its own, and its id goes into the
        // signup-source-type path.
        int profile = JSON.parseArray(api("GET", "/profiles", null, token)).getJSONObject(0).getIntValue("id");
        // Marking yyxt as the signup source is what makes the tab read one bound platform below.
        api("POST", "/profiles/" + profile + "/signup-source-type/yyxt", new JSONObject(), token);
        login(phone, "abc123");
        MainActivity main = myInfoTab();
        assertEquals("已绑定1个挂号平台", text(main, R.id.myinfo_tv_binding_info));
        click(main, R.id.myinfo_rl_loggedIn);
        UserinfoActivity info = next(main, UserinfoActivity.class);

        ListView list = view(info, R.id.userinfo_lv_boundsource);
        // All row texts are joined, so the name, phone and ID card may sit in any row; the joined
        // text is also the failure message.
        String shown = String.join(" | ", texts(list));
        assertTrue(shown, shown.contains("郑琳") && shown.contains(phone)
                && shown.contains(SharedPrefUtil.getUserInfo().getPatient().getIdCard()));
        // every platform of the config, bound or to bind
        List<String> rows = new ArrayList<>();
        // Expected rows follow the config's platform order: the yyxt row reads 已绑定 and every other
        // row reads 点击绑定.
        for (ConfigEntity.SourceTypeEntity t : SharedPrefUtil.getConfigInfo().getSourceTypes())
            rows.add(t.getCaption() + (t.getCode().equals("yyxt") ? " 已绑定" : " 点击绑定"));
        List<String> seen = new ArrayList<>();
        // Child 0 is the header and is skipped, so child i shows platform i-1; getChildAt only
        // counts laid-out children, so every platform row must be on screen.
        for (int i = 1; i < list.getChildCount(); i++) seen.add(String.join(" ", texts(list.getChildAt(i))));
        assertEquals(rows, seen);

        // The +1 turns a platform index into a list position past the header: yyxt at index 0
        // gives position 1. If yyxt were missing, indexOf gives -1 and the position would be 0,
        // the header.
        int yyxt = rows.indexOf("医院自助挂号系统 已绑定") + 1;
        // Position and id are passed as the same value; a bound row opens BindingInfoActivity with
        // the platform as the boundInfo extra.
        list.performItemClick(list.getChildAt(yyxt), yyxt, yyxt);
        Intent bound = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(BindingInfoActivity.class.getName(), bound.getComponent().getClassName());
        assertEquals("yyxt", ((ConfigEntity.SourceTypeEntity) bound.getSerializableExtra("boundInfo")).getCode());
        // Any non-yyxt row will do; choosing 1 or 2 needs the config to list at least two
        // platforms.
        int other = yyxt == 1 ? 2 : 1;
        list.performItemClick(list.getChildAt(other), other, other);
        Intent choose = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(BindingChooseActivity.class.getName(), choose.getComponent().getClassName());
        // An unbound row goes to the choose screen carrying the patient, not the platform.
        assertEquals("郑琳", ((com.mellaren.miaoyi.model.PatientEntity) choose.getSerializableExtra("choosePatient")).getRealName());
    }

    /**
     * Text of spaces only gets the feedback_toast warning and must leave the backend's stored
     * count unchanged.
     */
    @Test
    public void feedbackRefusesEmptyTextAndTheBackendStoresWhatIsSent() {
        MainActivity main = myInfoTab();
        click(main, R.id.myinfo_rl_feedback);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        int before = BackendServer.feedback().size();
        type(feedback, R.id.feedback_et_content, "   ");
        click(feedback, R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.feedback_toast), toast());
        assertEquals(before, BackendServer.feedback().size());

        // nanoTime makes the text unique, so the last stored entry can only match this submission.
        String content = "挂号页面希望能显示医院地址 " + System.nanoTime();
        // Spaces are typed around the text, but the stored entry must equal the bare content, so
        // the app trims before sending.
        type(feedback, R.id.feedback_et_content, "  " + content + " ");
        click(feedback, R.id.feedback_submit);
        assertEquals("感谢您的反馈意见！", toast());
        assertTrue(feedback.isFinishing());
        // The newest feedback is expected at the end of the backend's list.
        List<String> all = BackendServer.feedback();
        assertEquals(content, all.get(all.size() - 1));
    }

    /** Calls the page's JS interface "miaoyi" the way the page does: from another thread. */
    static void jsEvent(WebActivity web, String json) throws Exception {
        // Takes the object the WebView registered under miaoyi from its shadow, which is the same
        // instance the page would call.
        Object bridge = Shadows.shadowOf((android.webkit.WebView) view(web, R.id.webview)).getJavascriptInterface("miaoyi");
        // Calling event off the main thread matches how a page calls it, so a handler that touches
        // views straight from this thread fails here.
        Thread t = new Thread(() -> ((WebActivity.JsInteration) bridge).event(json), "JavaBridge");
        // A one-slot array lets the handler lambda pass the exception out, since captured locals
        // must be effectively final.
        Throwable[] failed = new Throwable[1];
        t.setUncaughtExceptionHandler((th, e) -> failed[0] = e);
        t.start();
        // join waits only for event to return; anything it posted to the main thread runs later,
        // in settle.
        t.join();
        // Rethrowing as AssertionError makes a crash on the other thread fail the test instead of
        // being lost.
        if (failed[0] != null) throw new AssertionError(failed[0]);
        settle();
    }

    /**
     * Only the terms page's WebActivity is kept, and every later jsEvent targets it even after the
     * share screen opens from the about screen.
     */
    @Test
    public void aboutOpensTermsAndIntroInTheWebScreenWhosePageEventsOpenScreens() throws Exception {
        MainActivity main = myInfoTab();
        click(main, R.id.myinfo_rl_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("400-800-1234", text(about, R.id.about_phone));
        assertTrue(text(about, R.id.about_verName).startsWith("妙医 "));
        click(about, R.id.about_rl_miaoyiIntro);
        assertTrue(next(about, WebActivity.class).getIntent().getStringExtra("URL").endsWith("/about.html"));
        click(about, R.id.about_service);
        WebActivity web = next(about, WebActivity.class);
        assertTrue(web.getIntent().getStringExtra("URL").endsWith("/service.html"));
        // Beyond the URL extra, the WebView must have really loaded that same URL.
        assertEquals(web.getIntent().getStringExtra("URL"),
                Shadows.shadowOf((android.webkit.WebView) view(web, R.id.webview)).getLastLoadedUrl());
        click(about, R.id.about_rl_share);
        ShareActivity share = next(about, ShareActivity.class);
        assertEquals("妙医--专业的挂号助手！", share.getIntent().getStringExtra("title"));

        // A SHARE event forwards title, description and url unchanged as extras of ShareActivity.
        jsEvent(web, "{\"type\":\"SHARE\",\"title\":\"春季体检\",\"description\":\"三甲医院体检套餐\",\"url\":\"https://cdn.clinicapp.example/promo/1\"}");
        Intent i = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("春季体检", i.getStringExtra("title"));
        assertEquals("三甲医院体检套餐", i.getStringExtra("description"));
        assertEquals("https://cdn.clinicapp.example/promo/1", i.getStringExtra("url"));

        // Lowercase show_hospital works as well as uppercase SHARE; hospitalId becomes the int
        // extra hospital, and -1 is only the default if it is absent.
        jsEvent(web, "{\"type\":\"show_hospital\",\"hospitalId\":3}");
        i = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(GuahaoChooseHospitalDeptActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("hospital", -1));

        // For a list of ids, the first becomes hospital and the whole list goes as
        // intentHospitals: [1,4] gives hospital 1.
        jsEvent(web, "{\"type\":\"SHOW_HOSPITALS\",\"hospitalIds\":[1,4]}");
        i = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(GuahaoChooseHospitalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("hospital", -1));
        assertEquals(List.of(1, 4), i.getSerializableExtra("intentHospitals"));

        // An unknown type only shows the update toast; the null check proves that no Intent was
        // queued.
        jsEvent(web, "{\"type\":\"SHOW_DOCTOR\",\"doctorId\":2}");
        assertEquals("当前版本无法打开，请更新妙医版本", toast());
        assertEquals(null, Shadows.shadowOf(web).getNextStartedActivity());
    }

    /**
     * Without extras the screen shares the app itself: the subject is app_name and the text is
     * share_app_description, a space, then WebService.ABOUT.
     */
    @Test
    public void shareFromTheTabHandsTheAppOnToTheSharePlatform() {
        MainActivity main = myInfoTab();
        click(main, R.id.myinfo_rl_share);
        ShareActivity share = next(main, ShareActivity.class);
        // Picking a platform finishes the screen and starts ACTION_SEND, with the platform's name
        // under ShareAction.EXTRA_PLATFORM.
        click(share, R.id.share_btn_weixin_circle);
        assertTrue(share.isFinishing());
        Intent sent = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("WEIXIN_CIRCLE", sent.getStringExtra(ShareAction.EXTRA_PLATFORM));
        assertEquals(main.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.share_app_description) + " " + WebService.ABOUT, sent.getStringExtra(Intent.EXTRA_TEXT));

        // with extras (a page's SHARE event) those are shared; cancel shares nothing
        ShareActivity page = launch(ShareActivity.class, new Intent(main, ShareActivity.class)
                .putExtra("title", "春季体检").putExtra("description", "套餐").putExtra("url", "https://x.example/p"));
        // With extras, the subject is the title and the text is the description and the url joined
        // by one space.
        click(page, R.id.share_btn_sms);
        sent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("春季体检", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("套餐 https://x.example/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Launched with a null Intent, cancel only finishes and starts nothing.
        ShareActivity cancelled = launch(ShareActivity.class, null);
        click(cancelled, R.id.share_btn_cancel);
        assertTrue(cancelled.isFinishing());
        assertEquals(null, Shadows.shadowOf(cancelled).getNextStartedActivity());
    }

    /**
     * Checks the whole service path: the number shown on the tab, the dialog repeating it, and the
     * positive button leading to ACTION_DIAL with tel: plus exactly that number.
     */
    static void callServiceLine(MainActivity main, String number) {
        assertEquals(number, text(main, R.id.myinfo_tv_service_phonenums));
        click(main, R.id.myinfo_rl_service);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(number, Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dial Intent is read only after settle, since the button's effect may be posted
        // rather than immediate.
        settle();
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    /**
     * An empty servicePhone in the saved config falls back to a fixed number; the config is saved
     * before the tab reopens, so the new screen reads it.
     */
    @Test
    public void theServiceLineIsTheConfigsPhoneOrTheFallback() {
        callServiceLine(myInfoTab(), "400-800-1234");
        ConfigEntity config = SharedPrefUtil.getConfigInfo();
        config.setServicePhone("");
        SharedPrefUtil.saveConfigInfo(config);
        callServiceLine(myInfoTab(), "010-00000000");
    }
}
