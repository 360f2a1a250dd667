/*
 * Drives the app's patient screens under Robolectric against the backend reached through api().
 * The static helpers do the set-up on the server: they log in with the shared password, add
 * relatives with unused ID cards and sign the user's own profile up to a platform. The tests then
 * log in and walk from the main activity to the screen under test, and check the screen text, the
 * SharedPrefUtil patient cache and the server's profile list. The order of set-up and login
 * matters, since data added on the server after login is only seen where the app fetches it again.
 * The booking tests check which patients may take a slot of a given platform, and where a tap on
 * each row leads.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.ui.activity.BindingChooseActivity;
import com.mellaren.miaoyi.ui.activity.FamilyMembersActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoConfirmActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.PatientActivity;
import com.mellaren.miaoyi.ui.activity.PatientAddActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Family members, adding a patient and choosing the patient of a booking (issue 5, jobs 1-3). */
public class PatientTest extends AppTest {

    // ------------------------------------------------------------------ helpers (also BindingTest)

    static String token(String phone) {
        // Logs in with the fixed test password and answers the session token. Nothing caches it,
        // so every helper that needs a token makes a fresh login.
        return JSON.parseObject(api("POST", "/auth/login", new JSONObject().fluentPut("phone", phone).fluentPut("password", "abc123"), null)).getString("token");
    }

    /** Adds a family member on the server (set-up); answers its id. */
    static int addRelative(String phone, String name) {
        String t = token(phone);
        List<String> used = new ArrayList<>();
        for (Object o : JSON.parseArray(api("GET", "/profiles", null, t))) used.add(((JSONObject) o).getString("idCard"));
        // n climbs from 1 to the first idCard(n) that no profile on the account uses. For example,
        // with idCard(1) and idCard(2) taken, the relative gets idCard(3), so the server never
        // rejects it as a duplicate.
        int n = 1;
        while (used.contains(idCard(n))) n++;
        // Every relative gets the same fixed phone number. Only the id is read from the reply.
        return JSON.parseObject(api("POST", "/profile", new JSONObject().fluentPut("realName", name)
                .fluentPut("idCard", idCard(n)).fluentPut("phone", "13500000001"), t)).getIntValue("id");
    }

    static JSONArray serverProfiles(String phone) {
        return JSON.parseArray(api("GET", "/profiles", null, token(phone)));
    }

    /** Signs the user's own profile up to a platform (set-up). */
    static void bindOwnAccount(String phone, String code) {
        String t = token(phone);
        // The first profile of the server list is taken as the user's own one. The field test
        // relies on the same order when it reads the own ID card at index 0 of the cache.
        int self = serverProfiles(phone).getJSONObject(0).getIntValue("id");
        // Asks the server to send a verification code for the platform first. The next call reads
        // that code back through BackendServer.smsCode, so the two calls must stay in this order.
        api("POST", "/profiles/" + self + "/signup-source-type-send-pvc/" + code, null, t);
        api("POST", "/profiles/" + self + "/signup-source-type/" + code, new JSONObject().fluentPut("pvc", BackendServer.smsCode(phone)), t);
    }

    /** The app opened on its "我的" tab. */
    static MainActivity mine() {
        MainActivity main = launch(MainActivity.class, null);
        view(main, R.id.main_rb_my_info).performClick();
        // Runs the work queued by the tab click before the activity is handed back, so callers see
        // the tab's content.
        settle();
        return main;
    }

    static FamilyMembersActivity familyMembers() {
        MainActivity main = mine();
        click(main, R.id.myinfo_rl_mypatients);
        return next(main, FamilyMembersActivity.class);
    }

    /** Clicks a button and launches the screen it started. */
    static <T extends Activity> T next(Activity from, Class<T> expected, int buttonId) {
        click(from, buttonId);
        return next(from, expected);
    }

    static void confirmDialog() {
        // Takes the newest dialog Robolectric recorded, so it must be called right after the click
        // that shows the confirm dialog. Pressing its positive button sends the request.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    // ------------------------------------------------------------------ job 1

    @Test
    public void familyMembersListRelativesFetchedFromServer() {
        String phone = newUser("周明");
        login(phone, "abc123");
        addRelative(phone, "周小雨"); // after login: the cached list doesn't know it yet
        FamilyMembersActivity fam = familyMembers();
        String s = screen(fam);
        // The row shows the relative with zero bound platforms, and the user's own profile is not
        // among the rows of this screen.
        assertTrue(s, s.contains("周小雨 | 已绑定0个挂号平台"));
        assertFalse(s, s.contains("周明"));
    }

    // ------------------------------------------------------------------ job 2

    @Test
    public void addedPatientIsStoredListedAndTheAddRowHidesAtMax() {
        String phone = newUser("吴刚");
        // Three relatives plus the own profile make four. The patient added through the form is
        // therefore the fifth, found at index 4 of both the cached list and the server list.
        for (int i = 1; i <= 3; i++) addRelative(phone, "吴家" + i);
        login(phone, "abc123");
        FamilyMembersActivity fam = familyMembers();
        click(fam, R.id.patient_btn_addpatient);
        PatientAddActivity add = next(fam, PatientAddActivity.class);
        type(add, R.id.patient_add_et_name, "吴新");
        type(add, R.id.patient_add_et_phone, "13512345678");
        String id = idCard(77);
        type(add, R.id.patient_add_et_idcard, id);
        click(add, R.id.patient_add_btn_save);
        confirmDialog();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals("吴新", SharedPrefUtil.getPatients().get(4).getRealName());
        assertEquals(id, serverProfiles(phone).getJSONObject(4).getString("idCard"));
        assertTrue(screen(fam), screen(fam).contains("吴新"));
        // five patients (the config's maxPatient): no more add row
        assertEquals(View.GONE, view(fam, R.id.patient_btn_addpatient).getVisibility());
    }

    @Test
    public void addPatientChecksItsFieldsAndShowsTheBackendsMessage() {
        String phone = newUser("郑洁");
        login(phone, "abc123");
        PatientAddActivity add = next(familyMembers(), PatientAddActivity.class, R.id.patient_btn_addpatient);
        // Remembers the dialog count so the check after the rejected inputs proves that none of
        // them reached the confirm dialog.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        click(add, R.id.patient_add_btn_save);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.patient_add_et_name, "郑乐");
        // A ten-digit phone number is rejected with the phone-number toast.
        type(add, R.id.patient_add_et_phone, "1351234567");
        click(add, R.id.patient_add_btn_save);
        assertEquals(add.getString(R.string.phonenum_illegal), ShadowToast.getTextOfLatestToast());
        type(add, R.id.patient_add_et_phone, "13512345678");
        // Keeps the first 17 characters of a valid ID card and changes the last character to a
        // different digit: "2" if it ended in "1", otherwise "1". The loop then tries the bare
        // 17-character prefix and this altered card, covering a wrong length and a wrong last
        // character, and both get the same toast.
        String bad = idCard(5).substring(0, 17) + (idCard(5).endsWith("1") ? "2" : "1");
        for (String id : new String[]{idCard(5).substring(0, 17), bad}) {
            type(add, R.id.patient_add_et_idcard, id);
            click(add, R.id.patient_add_btn_save);
            assertEquals("请输入18位正确的身份证号", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size()); // no confirm dialog
        // the user's own ID card: the backend answers 400 with its message
        type(add, R.id.patient_add_et_idcard, SharedPrefUtil.getPatients().get(0).getIdCard());
        click(add, R.id.patient_add_btn_save);
        confirmDialog();
        assertEquals("该身份证已被占用", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the form open. The cache still holds only the own profile, because
        // nothing was added.
        assertFalse(add.isFinishing());
        assertEquals(1, SharedPrefUtil.getPatients().size());
    }

    // ------------------------------------------------------------------ job 3

    /** A free slot of the given platform, as the doctor lists hand it to GuahaoConfirmActivity. */
    static SourceEntity source(String type) {
        // Scans up to 100 doctors that have free slots. It answers the first slot whose sourceType
        // matches and whose remaining count is above zero, converted to SourceEntity, and fails
        // the test if none exists.
        for (Object d : JSON.parseArray(api("GET", "/doctors?hasAvailableSource=true&includeSource=true&itemPerPage=100", null, null)))
            for (Object s : ((JSONObject) d).getJSONArray("sources"))
                if (type.equals(((JSONObject) s).getString("sourceType")) && ((JSONObject) s).getIntValue("remaining") > 0)
                    return JSON.toJavaObject((JSONObject) s, SourceEntity.class);
        throw new AssertionError("no " + type + " source");
    }

    @Test
    public void bookingTakesABoundPatientAndSendsAnUnboundOneToBinding() {
        String phone = newUser("孙立");
        // Only the own profile is signed up to yyxt. The relative added next stays unbound for
        // that platform, which gives the two different rows checked below.
        bindOwnAccount(phone, "yyxt");
        addRelative(phone, "孙晓");
        login(phone, "abc123");
        mine(); // the app's start fetched the config
        Intent in = new Intent(RuntimeEnvironment.getApplication(), GuahaoConfirmActivity.class);
        in.putExtra("intentSourceList", "fromDept");
        in.putExtra("source", source("yyxt"));
        GuahaoConfirmActivity confirm = launch(GuahaoConfirmActivity.class, in);
        click(confirm, R.id.guahao_confirm_ll_choose_patient);
        // The click started PatientActivity for a result. The test launches that intent itself,
        // and later hands the result back through receiveResult, so the confirm screen gets the
        // chosen patient.
        ShadowActivity.IntentForResult req = Shadows.shadowOf(confirm).getNextStartedActivityForResult();
        PatientActivity pa = launch(PatientActivity.class, req.intent);
        String s = screen(pa);
        assertTrue(s, s.contains("孙立 | " + SharedPrefUtil.getPatients().get(0).getIdCard() + " | 可挂此号"));
        assertTrue(s, s.contains("孙晓 | " + SharedPrefUtil.getPatients().get(1).getIdCard() + " | 须绑定医院自助挂号系统"));
        assertEquals(View.VISIBLE, view(pa, R.id.patient_btn_addpatient).getVisibility());

        // Row 1 is the unbound relative. The tap starts BindingChooseActivity with the patient and
        // the platform entry as extras, and the chooser stays open.
        clickRow(view(pa, R.id.patient_lv_patients), 1);
        Intent bind = Shadows.shadowOf(pa).getNextStartedActivity();
        assertEquals(BindingChooseActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("孙晓", ((PatientEntity) bind.getSerializableExtra("choosePatient")).getRealName());
        assertEquals("yyxt", ((ConfigEntity.SourceTypeEntity) bind.getSerializableExtra("source")).getCode());
        assertFalse(pa.isFinishing());

        // Row 0 is the bound own profile, and the tap finishes the chooser with RESULT_OK. Feeding
        // its result intent back to the confirm screen puts that name into the patient field.
        clickRow(view(pa, R.id.patient_lv_patients), 0);
        assertTrue(pa.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pa).getResultCode());
        Shadows.shadowOf(confirm).receiveResult(req.intent, Activity.RESULT_OK, Shadows.shadowOf(pa).getResultIntent());
        assertEquals("孙立", text(confirm, R.id.appo_tv_choose_patient));
    }

    @Test
    public void choosingAPatientOffersNoAddRowAtMax() {
        String phone = newUser("钱程");
        for (int i = 1; i <= 4; i++) addRelative(phone, "钱家" + i);
        login(phone, "abc123");
        mine();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PatientActivity.class);
        // The extra under "choosePatient" here is a bj114 slot, not a patient.
        in.putExtra("choosePatient", source("bj114"));
        PatientActivity pa = launch(PatientActivity.class, in);
        // The adapter counts one row more than the patients, so the own profile plus four
        // relatives gives a count of 6. At five patients the add button is hidden.
        assertEquals(5, ((ListView) view(pa, R.id.patient_lv_patients)).getAdapter().getCount() - 1);
        assertEquals(View.GONE, view(pa, R.id.patient_btn_addpatient).getVisibility());
    }
}
