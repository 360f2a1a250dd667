/*
 * Tests the booking path up to the slot: the quick-booking tab, the department and hospital
 * choosers with their search and filters, a hospital's departments, the doctor list with its date
 * and filter choices, and the doctor's detail. The static helpers here are shared with
 * BookingOrderTest: screen navigation, reading adapter rows, taking started intents, tapping
 * calendar days and chips, and a switch that swaps the app's shared HTTP client to simulate losing
 * the network. Location is passed through JVM system properties. The @After method clears them and
 * restores the network, so each test starts online with no position.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.*;
import com.mellaren.miaoyi.ui.fragment.SpeedGuahaoFragment;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Booking, up to the slot: the 快速挂号 tab, choosing a department, a hospital, a hospital's
 * department, a doctor (filters and dates) and the doctor's detail.
 */
public class BookingTest extends AppTest {

    /**
     * Ids of the pull-to-refresh frames holding the hospital list and the doctor list.
     */
    static final int HOSPITALS = R.id.guahao_hospital_choose_hospital_framelistview, DOCTORS = R.id.choose_doctor_framelistview;

    /**
     * System properties and the swapped client are shared by the whole JVM; without this, a test
     * that failed while offline or located would break the tests after it.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        network(true);
    }

    /**
     * The app's own client, captured on the first call so later calls never store the failing
     * client in its place.
     */
    private static AsyncHttpClient online;

    /** Off: the app's requests sent from now on fail as with no connection; on: they reach the backend again. */
    static void network(boolean on) {
        // Every call first restores the original client, so calling network(false) twice does not
        // stack one replacement on another.
        if (online == null) online = WebService.mClient;
        WebService.mClient = online;
        if (on) return;
        // A new client routed through a local proxy address, with no retries, so requests fail at
        // once instead of waiting.
        WebService.mClient = new AsyncHttpClient();
        WebService.mClient.setProxy("127.0.0.1", 9);
        WebService.mClient.setMaxRetriesAndTimeout(0, 0);
    }

    /** Taps the retry view a list frame shows after a failed load. */
    static void retry(Activity a, int frameId) {
        ViewGroup frame = view(a, frameId);
        // Clicks every visible child whose texts include the retry message; a hidden or different
        // child is skipped.
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE && texts(frame.getChildAt(i)).contains("网络无法连接，点击屏幕重新加载"))
                frame.getChildAt(i).performClick();
        // Lets the reload that the click started finish before the caller reads the list.
        later();
    }

    // ------------------------------------------------------------------ helpers (the other booking tests use them too)

    /** A position near 朝阳人民医院 (hospital 3): hospitals 1–4 lie within 5 km, 5 is in Shanghai. */
    static void locateNearChaoyang() {
        // Set as strings; clearLocation removes them after each test.
        System.setProperty("location.latitude", "39.9215");
        System.setProperty("location.longitude", "116.4555");
    }

    /** Taps a cell of one of the tab's grids (grid_guahao_type, grid_common_dept) and opens its screen. */
    static <T extends Activity> T openGrid(MainActivity main, int gridId, int position, Class<T> expected) {
        // next returns the screen the tap started, and later lets its first load finish before the
        // caller reads it.
        clickRow(view(main, gridId), position);
        T a = next(main, expected);
        later();
        return a;
    }

    /** The doctors of a common department: 0 心血管内科, 1 呼吸内科, 2 骨科, 3 小儿内科. */
    static GuahaoChooseDoctorActivity openCommonDept(MainActivity main, int position) {
        return openGrid(main, R.id.grid_common_dept, position, GuahaoChooseDoctorActivity.class);
    }

    static ListView list(Activity a, int frameId) {
        // The frame wraps a pull-to-refresh view, whose refreshable view is the ListView that
        // holds the adapter.
        return ((PullToRefreshFrameListView) view(a, frameId)).getPullToRefreshListView().getRefreshableView();
    }

    /** The data rows of a list (footers left out). */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(ListView lv) {
        List<T> out = new ArrayList<>();
        // Footer rows return null from getItem and are skipped. The cast is unchecked, so a wrong
        // T only fails later, when an element is used.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o != null) out.add((T) o);
        }
        return out;
    }

    static List<DoctorEntity> doctors(GuahaoChooseDoctorActivity a) {
        return rows(list(a, DOCTORS));
    }

    static List<Integer> doctorIds(GuahaoChooseDoctorActivity a) {
        // Kept in list order, so assertions on it check sorting as well as content.
        return doctors(a).stream().map(DoctorEntity::getId).collect(Collectors.toList());
    }

    static DoctorEntity doctor(GuahaoChooseDoctorActivity a, int doctorId) {
        // A doctor not in the list gives indexOf -1, and get(-1) throws, failing the test.
        return doctors(a).get(doctorIds(a).indexOf(doctorId));
    }

    /** The row view of one doctor (no header rows: the position is the list index). */
    static View doctorRow(GuahaoChooseDoctorActivity a, int doctorId) {
        ListView lv = list(a, DOCTORS);
        // Builds a fresh row from the adapter instead of finding the one on screen, so it works
        // whether or not the row has been laid out.
        return lv.getAdapter().getView(doctorIds(a).indexOf(doctorId), null, lv);
    }

    static List<String> hospitalNames(ListView lv) {
        return BookingTest.<HospitalEntity>rows(lv).stream().map(HospitalEntity::getName).collect(Collectors.toList());
    }

    /** Taps the doctor's first slot; answers the confirmation screen it opens. */
    static GuahaoConfirmActivity bookFirstSlot(GuahaoChooseDoctorActivity a, int doctorId) {
        // text0 is the first slot cell of the doctor's row.
        doctorRow(a, doctorId).findViewById(R.id.text0).performClick();
        GuahaoConfirmActivity confirm = next(a, GuahaoConfirmActivity.class);
        later();
        return confirm;
    }

    static Intent started(Activity a) {
        // Robolectric hands out started intents one by one, so each call uses one up; it returns
        // null when nothing more was started, as the banner check relies on.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The intent the screen started last (for the given screen). */
    static Intent started(Activity a, Class<?> screen) {
        Intent i = started(a);
        // Fails if the next started screen is a different one; throws if nothing was started.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps the calendar cell of one day (yyyy-MM-dd) of its own month, as a finger would. */
    static boolean tapDay(View v, String day) {
        Object cell = v.getTag();
        if (cell != null && cell.getClass().getSimpleName().equals("MonthCellDescriptor")
                && (Boolean) call(cell, "isCurrentMonth") && CommonUtil.dateForYMD.format((Date) call(cell, "getDate")).equals(day)) {
            v.performClick();
            settle();
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tapDay(((ViewGroup) v).getChildAt(i), day)) return true;
        return false;
    }

    private static Object call(Object o, String method) {
        try {
            // getDeclaredMethod sees only methods declared on the tag's own class, not inherited
            // ones.
            java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method fails the test rather than being ignored.
            throw new AssertionError(e);
        }
    }

    static void tapChip(View popup, int flowId, int position) {
        chip(popup, flowId, position).performClick();
    }

    static android.widget.TextView chip(View popup, int flowId, int position) {
        // Each child of the flow layout is a group whose first child is the chip's TextView.
        return (android.widget.TextView) ((ViewGroup) ((ViewGroup) popup.findViewById(flowId)).getChildAt(position)).getChildAt(0);
    }

    // ------------------------------------------------------------------ 1. the 快速挂号 tab

    @Test
    public void quickBookingTabShowsItsSectionsOpensTheirScreensAndShowsThemAgainWhenRecreated() {
        // Built through a controller so the test can recreate the same activity later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        later();
        String screen = screen(main);
        assertTrue(screen, screen.contains("温馨提示") && screen.contains("按医院挂号 | 按科室挂号")
                && screen.contains("常见科室 | 心血管内科 | 呼吸内科 | 骨科 | 小儿内科"));
        SliderLayout slider = view(main, R.id.slider);
        assertEquals(View.VISIBLE, view(main, R.id.banner_exist).getVisibility());
        assertEquals(View.GONE, view(main, R.id.banner_empty).getVisibility());

        // the first banner has no link; the second opens its page
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        // The first banner has no link, so tapping it starts nothing and started returns null.
        assertEquals(null, started(main));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("https://api.clinicapp.example/promo/spring.html",
                started(main).getStringExtra("URL"));

        // 我的挂号 asks a guest to log in
        click(main, R.id.speed_guahao_tv_order);
        started(main, LoginActivity.class);

        // a common department lists the doctors of its type
        GuahaoChooseDoctorActivity doctors = openCommonDept(main, 2);
        // Common department 2 asks for deptLv2 22, the same id the department chooser gives for
        // its subcategory 1.
        assertEquals("fromDept", doctors.getIntent().getStringExtra("intentSourceList"));
        assertEquals(22, doctors.getIntent().getIntExtra("deptLv2", -1));
        assertEquals(Arrays.asList(104), doctorIds(doctors));

        // recreated, the restored tab (the only one) shows the data it had
        c.recreate();
        later();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            assertTrue(f instanceof SpeedGuahaoFragment);
            for (int id : new int[]{R.id.common_depts, R.id.banner_exist, R.id.tv_remind}) assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
            assertEquals(4, ((AdapterView<?>) v.findViewById(R.id.grid_common_dept)).getAdapter().getCount());
        }
    }

    // ------------------------------------------------------------------ 2. choosing a department

    @Test
    public void chooseDepartmentByTypeOrBySymptomFromTheBackendOrTheCache() {
        MainActivity main = launch(MainActivity.class, null);
        // Position 1 of the type grid opens the department chooser; position 0 opens the hospital
        // chooser.
        GuahaoChooseDeptActivity dept = openGrid(main, R.id.grid_guahao_type, 1, GuahaoChooseDeptActivity.class);
        assertTrue(screen(dept), screen(dept).contains("内科 | 外科 | 儿科 | 五官科 | 心血管内科 | 呼吸内科 | 消化内科 | 神经内科"));
        // The downloaded department list is stored under alldept_new, the same key the cache part
        // of this test fills by hand.
        assertTrue(SharedPrefUtil.getJsonData("alldept_new").contains("普通外科"));

        clickRow(view(dept, R.id.dept_lv_category), 1);
        // Category 1 shows its own subcategories; the screen text ends with them.
        assertTrue(screen(dept), screen(dept).endsWith("普通外科 | 骨科"));
        clickRow(view(dept, R.id.dept_lv_subcategory), 1);
        Intent i = started(dept);
        assertEquals("fromDept", i.getStringExtra("intentSourceList"));
        assertEquals(22, i.getIntExtra("deptLv2", -1));

        // symptom search, no hit, then back to the columns
        EditText search = view(dept, R.id.search_edittext);
        search.setText("咳嗽");
        settle();
        ListView hits = view(dept, R.id.deptall_lv_search);
        assertEquals(View.VISIBLE, hits.getVisibility());
        clickRow(hits, 0);
        // The first symptom hit leads to deptLv2 12.
        assertEquals(12, started(dept).getIntExtra("deptLv2", -1));
        search.setText("无此症状");
        settle();
        assertEquals(View.VISIBLE, view(dept, R.id.deptall_ll_search_nodata).getVisibility());
        // Clearing the box brings the columns back without waiting for any answer.
        search.setText("");
        assertEquals(View.VISIBLE, view(dept, R.id.dept_ll_done).getVisibility());

        // a stored copy of the types is shown without asking the backend
        SharedPrefUtil.saveJsonData("alldept_new", "[{\"lv1\":\"缓存科\",\"lv2\":[{\"id\":41,\"lv2\":\"眼科\"}]}]");
        dept = openGrid(main, R.id.grid_guahao_type, 1, GuahaoChooseDeptActivity.class);
        assertTrue(screen(dept), screen(dept).endsWith("缓存科 | 眼科"));
    }

    // ------------------------------------------------------------------ 3. choosing a hospital

    @Test
    public void chooseHospitalWithFiltersAndSearch() {
        // With this position, distances are known, so the distance sort and the 5 km filter have
        // something to work on.
        locateNearChaoyang();
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseHospitalActivity a = openGrid(main, R.id.grid_guahao_type, 0, GuahaoChooseHospitalActivity.class);
        ListView lv = list(a, HOSPITALS);
        assertEquals(Arrays.asList("京华协和医院", "朝阳人民医院", "浦江中心医院", "东城第二医院", "朝阳社区医院"), hospitalNames(lv));

        // 按距离, 三级, 5公里内, then 确定
        click(a, R.id.guahao_hospital_iv_filter);
        later();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View p = popup.getContentView();
        // Sort chip 1 is by distance, level chip 0 is 三级 and distance chip 0 is 5 km; only two
        // hospitals pass, nearest first.
        tapChip(p, R.id.flowlayout_sort, 1);
        tapChip(p, R.id.flowlayout_hospitalLevel, 0);
        tapChip(p, R.id.flowlayout_distance, 0);
        p.findViewById(R.id.filter_tv_confirm).performClick();
        later();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("朝阳人民医院", "京华协和医院"), hospitalNames(lv));

        // the chips come back when the popup opens again; 重置 clears them
        click(a, R.id.guahao_hospital_iv_filter);
        later();
        // The popup reuses the same content view, so the chips kept from the first opening are
        // read from p.
        assertTrue(((com.zhy.view.flowlayout.TagFlowLayout) p.findViewById(R.id.flowlayout_hospitalLevel)).getSelectedList().contains(0));
        // a chosen chip looks chosen: white text on the filled background, the others not
        assertEquals(android.graphics.Color.WHITE, chip(p, R.id.flowlayout_hospitalLevel, 0).getCurrentTextColor());
        assertFalse(android.graphics.Color.WHITE == chip(p, R.id.flowlayout_hospitalLevel, 1).getCurrentTextColor());
        p.findViewById(R.id.filter_tv_default).performClick();
        later();
        // Reset brings back all five hospitals.
        assertEquals(5, hospitalNames(lv).size());

        // search by name, no hit, and a hit opens the hospital
        EditText search = view(a, R.id.search_edittext);
        search.setText("浦江");
        settle();
        ListView hits = view(a, R.id.choose_hospital_lv_search);
        assertEquals(Arrays.asList("浦江中心医院"), hospitalNames(hits));
        clickRow(hits, 0);
        // The hit opens hospital 5, passed as the hospital extra.
        assertEquals(5, started(a).getIntExtra("hospital", -1));
        search.setText("无此医院");
        settle();
        assertEquals(View.VISIBLE, view(a, R.id.choose_hospital_ll_search_nodata).getVisibility());
        click(a, R.id.choose_hospital_ll_search_nodata);
        // Tapping the no-data view brings back the full list.
        assertEquals(View.VISIBLE, view(a, HOSPITALS).getVisibility());
    }

    @Test
    public void hospitalsGivenByAWebPageAreShownAfterTheVersionCheck() {
        MainActivity main = launch(MainActivity.class, null);
        WebActivity web = launch(WebActivity.class, new Intent().putExtra("URL", "https://api.clinicapp.example/promo/spring.html"));
        // The page asks for hospitals 3 and 1; they are listed as 1 then 3, not in the order
        // given.
        web.new JsInteration().event("{\"type\":\"SHOW_HOSPITALS\",\"hospitalIds\":[3,1]}");
        GuahaoChooseHospitalActivity a = next(web, GuahaoChooseHospitalActivity.class);
        later();
        // the version was stored and only the given hospitals are listed, without search or filter
        assertTrue(SharedPrefUtil.getJsonData("version").contains("dbUpdateTime"));
        assertEquals(Arrays.asList("京华协和医院", "朝阳人民医院"), hospitalNames(list(a, HOSPITALS)));
        assertEquals(View.GONE, view(a, R.id.search_edittext).getVisibility());
        assertEquals(View.GONE, view(a, R.id.guahao_hospital_iv_filter).getVisibility());

        // with the hospital time unchanged the stored list is used; a newer time fetches again
        SharedPrefUtil.saveJsonData("allHospital", "[{\"id\":1,\"name\":\"东城区\",\"hospitals\":[{\"id\":1,\"name\":\"缓存医院\",\"levelNum\":31}]}]");
        Intent again = new Intent(main, GuahaoChooseHospitalActivity.class).putExtra("hospital", 1)
                .putExtra("intentHospitals", new ArrayList<>(Arrays.asList(1)));
        assertEquals(Arrays.asList("缓存医院"), hospitalNames(list(launch(GuahaoChooseHospitalActivity.class, again), HOSPITALS)));
        // The stored version now carries a hospital time different from the backend's, so the next
        // visit downloads the list again and the cached name is gone.
        SharedPrefUtil.saveJsonData("version", "{\"server\":1,\"dbUpdateTime\":{\"department\":1704067200000,\"hospital\":1}}");
        assertEquals(Arrays.asList("京华协和医院"), hospitalNames(list(launch(GuahaoChooseHospitalActivity.class, again), HOSPITALS)));
    }

    @Test
    public void searchAnswersForAnEarlierTextAreDropped() {
        MainActivity main = launch(MainActivity.class, null);
        // the box cleared before the answer came: the department columns stay
        GuahaoChooseDeptActivity dept = openGrid(main, R.id.grid_guahao_type, 1, GuahaoChooseDeptActivity.class);
        EditText search = view(dept, R.id.search_edittext);
        // Clearing the box before the answer for 咳嗽 arrives; that late answer must not bring back
        // the hit list.
        search.setText("咳嗽");
        search.setText("");
        settle();
        assertEquals(View.VISIBLE, view(dept, R.id.dept_ll_done).getVisibility());
        assertEquals(View.GONE, view(dept, R.id.deptall_lv_search).getVisibility());
        // The answer for 咳嗽 comes after the text changed, so it must not replace the no-data view
        // of the later text.
        search.setText("咳嗽");
        search.setText("无此症状");
        settle();
        assertEquals(View.VISIBLE, view(dept, R.id.deptall_ll_search_nodata).getVisibility());

        // the same for hospitals: the full list stays
        GuahaoChooseHospitalActivity a = openGrid(main, R.id.grid_guahao_type, 0, GuahaoChooseHospitalActivity.class);
        search = view(a, R.id.search_edittext);
        search.setText("浦江");
        search.setText("");
        settle();
        assertEquals(View.VISIBLE, view(a, HOSPITALS).getVisibility());
        assertEquals(View.GONE, view(a, R.id.choose_hospital_lv_search).getVisibility());
        search.setText("浦江");
        search.setText("无此医院");
        settle();
        assertEquals(View.VISIBLE, view(a, R.id.choose_hospital_ll_search_nodata).getVisibility());
    }

    @Test
    public void hospitalsGivenByAWebPageOfflineShowTheRetryAndAFailedRefetchIsTriedAgain() {
        // The same extras a web page passes: hospital 1 and the given ids.
        Intent given = new Intent(RuntimeEnvironment.getApplication(), GuahaoChooseHospitalActivity.class).putExtra("hospital", 1)
                .putExtra("intentHospitals", new ArrayList<>(Arrays.asList(3, 1)));
        network(false);
        GuahaoChooseHospitalActivity a = launch(GuahaoChooseHospitalActivity.class, given);
        // A failed load leaves the retry message, not a loading message that never ends.
        assertTrue(screen(a), screen(a).contains("网络无法连接，点击屏幕重新加载") && !screen(a).contains("正在加载"));
        network(true);
        retry(a, HOSPITALS);
        assertEquals(Arrays.asList("京华协和医院", "朝阳人民医院"), hospitalNames(list(a, HOSPITALS)));

        // a newer department or hospital time whose download fails: the next visit downloads again
        for (String times : new String[]{"\"department\":1,\"hospital\":1704067200000", "\"department\":1704067200000,\"hospital\":1"}) {
            // Caches and the stored version are set again each round, so the first round cannot
            // affect the second.
            SharedPrefUtil.saveJsonData("allHospital", "[{\"id\":1,\"name\":\"东城区\",\"hospitals\":[{\"id\":1,\"name\":\"缓存医院\",\"levelNum\":31}]}]");
            SharedPrefUtil.saveJsonData("alldept_new", "[{\"lv1\":\"缓存科\",\"lv2\":[{\"id\":41,\"lv2\":\"眼科\"}]}]");
            SharedPrefUtil.saveJsonData("version", "{\"server\":1,\"dbUpdateTime\":{" + times + "}}");
            // Created online, so the version request goes out; the network is cut before settle,
            // so the downloads that the changed time triggers fail.
            Robolectric.buildActivity(GuahaoChooseHospitalActivity.class, given).create(); // the version is asked
            network(false);
            settle();
            network(true);
            // Back online, a fresh visit must download the lists again instead of treating the
            // failed round as done.
            assertEquals(times, Arrays.asList("京华协和医院", "朝阳人民医院"), hospitalNames(list(launch(GuahaoChooseHospitalActivity.class, given), HOSPITALS)));
            // The department list is refreshed as well, in both rounds.
            assertTrue(times, SharedPrefUtil.getJsonData("alldept_new").contains("普通外科"));
        }
    }

    // ------------------------------------------------------------------ 4. a hospital's departments

    @Test
    public void hospitalDepartmentsLeadToThatDepartmentsDoctors() {
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseHospitalActivity hospitals = openGrid(main, R.id.grid_guahao_type, 0, GuahaoChooseHospitalActivity.class);
        // Row 0 is the first hospital of the default order.
        clickRow(list(hospitals, HOSPITALS), 0);
        GuahaoChooseHospitalDeptActivity a = next(hospitals, GuahaoChooseHospitalDeptActivity.class);
        later();
        assertEquals("京华协和医院", text(a, R.id.tv_hospitalName));
        // No position is set in this test, so the distance reads 距离未知.
        assertEquals("三级甲等医院  医保定点  东城区  距离未知", text(a, R.id.tv_otherInfo));
        assertEquals("每天8:00开始放号", text(a, R.id.tv_releaseTime));

        ListView groups = view(a, R.id.lv_hospitalDept_category);
        ListView depts = view(a, R.id.lv_hospitalDept_subcategory);
        // The group order is not fixed, so the group whose row shows 内科 is chosen: 0 if row 0 has
        // it, otherwise 1.
        int inner = texts(groups.getAdapter().getView(0, null, groups)).contains("内科") ? 0 : 1;
        clickRow(groups, inner);
        String first = String.join(" | ", texts(depts.getAdapter().getView(0, null, depts)));
        assertTrue(first, first.startsWith("心内科 | 医生:2人 | 最近挂号时间:"));
        clickRow(depts, 0);
        GuahaoChooseDoctorActivity doctors = next(a, GuahaoChooseDoctorActivity.class);
        later();
        // The first department of that group has id 301, passed as deptId.
        assertEquals(301, doctors.getIntent().getIntExtra("deptId", -1));
        assertEquals("按医院挂号", text(doctors, R.id.tv_title));
        // Coming from a hospital, the hospital filter is hidden.
        assertEquals(View.GONE, view(doctors, R.id.guahao_fast_ll_choose_hospital).getVisibility());
        assertEquals(Arrays.asList(101, 102), doctorIds(doctors));
    }

    // ------------------------------------------------------------------ 5. choosing a doctor (detail: 6; slots: BookingOrderTest)

    @Test
    public void chooseDoctorByDate() {
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseDoctorActivity a = openCommonDept(main, 0);
        // The order without a position; the filter test sees a different order with one.
        assertEquals(Arrays.asList(101, 107, 111, 102), doctorIds(a));
        assertTrue(screen(a), screen(a).contains("京华协和医院  心内科 | 王建国  主任医师 | 三级甲等医院 | 距离未知"));

        // a date from the calendar: only slots from that day on
        click(a, R.id.guahao_fast_ll_choose_date);
        // The date screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // The first time, no earlier date is passed.
        assertEquals("", pick.getStringExtra("dateFrom"));
        ChooseDateActivity dates = launch(ChooseDateActivity.class, pick);
        // The day 5 days ahead must be found in the calendar and tapped; the tap closes the date
        // screen.
        assertTrue(tapDay(view(dates, R.id.choose_date_calendar_view), LocalDate.now().plusDays(5).toString()));
        assertTrue(dates.isFinishing());
        // The date screen's result is handed back by hand, as in choosePatient.
        Shadows.shadowOf(a).receiveResult(pick, Shadows.shadowOf(dates).getResultCode(), Shadows.shadowOf(dates).getResultIntent());
        later();
        String from = LocalDate.now().plusDays(5).toString();
        assertTrue(text(a, R.id.guahao_fast_tv_choose_date).startsWith(from));
        // Dates in yyyy-MM-dd form compare correctly as strings, so every slot must start on or
        // after the chosen day.
        for (DoctorEntity d : doctors(a))
            for (SourceEntity s : d.getSources()) assertTrue(s.getSourceDate().compareTo(from) >= 0);

        // 全部日期 (result 6349) brings back tomorrow's slots
        click(a, R.id.guahao_fast_ll_choose_date);
        pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // The second time, the earlier choice is passed back as dateFrom.
        assertEquals(from, pick.getStringExtra("dateFrom"));
        dates = launch(ChooseDateActivity.class, pick);
        click(dates, R.id.choose_date_all);
        assertEquals(6349, Shadows.shadowOf(dates).getResultCode());
        // 全部日期 returns result code 6349 without a data intent.
        Shadows.shadowOf(a).receiveResult(pick, 6349, null);
        later();
        assertEquals("全部日期", text(a, R.id.guahao_fast_tv_choose_date));
        // With all dates, doctor 101's first slot is again tomorrow's.
        assertTrue(doctor(a, 101).getSources().get(0).getSourceDate().startsWith(LocalDate.now().plusDays(1).toString()));
    }

    @Test
    public void doctorFiltersByDistanceAndRankWithReset() {
        locateNearChaoyang();
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseDoctorActivity a = openCommonDept(main, 0);
        // Located near hospital 3, doctor 107 comes first.
        assertEquals(Arrays.asList(107, 101, 102, 111), doctorIds(a));
        click(a, R.id.guahao_fast_ll_choose_hospital);
        assertEquals(View.VISIBLE, view(a, R.id.ll_filter_inner).getVisibility());
        AdapterView<?> distance = view(a, R.id.gv_distance), rank = view(a, R.id.gv_ranklevel);
        // performItemClick takes no view here; only the position and id are used.
        distance.performItemClick(null, 0, 0);  // 5公里内
        rank.performItemClick(null, 1, 1);      // 主任以上
        click(a, R.id.tv_confirm);
        later();
        // Confirming hides the filter panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(a, R.id.ll_filter_inner).getVisibility());
        assertEquals(Arrays.asList(107, 101), doctorIds(a));
        click(a, R.id.guahao_fast_ll_choose_hospital);
        click(a, R.id.tv_reset);
        later();
        // Reset brings back all four doctors in the located order.
        assertEquals(Arrays.asList(107, 101, 102, 111), doctorIds(a));
    }

    // ------------------------------------------------------------------ 6. doctor detail

    @Test
    public void doctorDetailShowsTheDoctorAndTheHospitalsContacts() {
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseDoctorActivity doctors = openCommonDept(main, 0);
        // The about icon of the row opens the doctor's detail, not a booking.
        doctorRow(doctors, 107).findViewById(R.id.choose_doctor_img_aboutDoctor).performClick();
        DoctorDetailActivity a = next(doctors, DoctorDetailActivity.class);
        later();
        assertTrue(screen(a), screen(a).contains("医生 | 赵国华 | 职称 | 主任医师 | 简介 | 心血管内科学科带头人，擅长高血压及冠心病的综合治疗。 | 擅长 | 高血压、冠心病"
                + " | 医院信息 | 朝阳人民医院  心血管内科 | 三级甲等医院 | 电话 | 010-85230000"));

        click(a, R.id.doctor_detail_ll_hospitalPhone);
        // Tapping the phone row shows the number in a dialog.
        assertEquals("010-85230000", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(a, R.id.doctor_detail_ll_hospitalWebsite);
        // The website row starts an intent whose data is the hospital's site.
        assertEquals("http://www.cyrm-hospital.example", started(a).getDataString());
        click(a, R.id.doctor_detail_ll_hospitalAddress);
        Intent map = started(a, HospitalMapActivity2.class);
        assertEquals("朝阳人民医院", ((HospitalEntity) map.getSerializableExtra("hospital")).getName());
    }

    @Test
    public void doctorDetailOpensFromTheFollowedDoctorsList() {
        String phone = newUser("关注者");
        // Follows doctor 109 through the API, using the token helper of BookingOrderTest.
        api("POST", "/followed-doctors", new JSONObject().fluentPut("id", 109), BookingOrderTest.token(phone));
        launch(MainActivity.class, null);
        login(phone, "abc123");
        MyAttentionActivity follows = launch(MyAttentionActivity.class, null);
        // Row 0 is the only doctor this new user follows.
        clickRow(list(follows, R.id.my_attention_frameListView), 0);
        DoctorDetailActivity a = next(follows, DoctorDetailActivity.class);
        later();
        assertEquals("周平", text(a, R.id.doctor_detail_tv_doctorName));
        assertEquals("擅长头痛、眩晕及睡眠障碍的诊治。", text(a, R.id.doctor_detail_tv_doctorDesc));
    }
}
