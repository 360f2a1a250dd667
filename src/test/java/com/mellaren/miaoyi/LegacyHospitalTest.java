/*
 * Drives the search, hospital-list, nearby-hospital, department and department-detail screens
 * under Robolectric against the backend's seeded data, checking which rows each screen shows and
 * which screen a tap starts with which extras. Before each test, MainActivity is launched and the
 * test waits until the config and the "allHospital" cache are stored, because the screens under
 * test read them. Static helpers read list rows through adapters (rows, names, marks), take the
 * next started intent from the activity shadow (started, opened), poll for asynchronous answers
 * (eventually), store a location (locateAt) and tap calendar cells (pickDay, findCell). Screens
 * are launched either directly or from an intent captured off the screen before them, so each one
 * runs on its own.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.BaiduLocEntity;
import com.mellaren.miaoyi.model.HospitalDeptsEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.MyHospitalDeptItemEntity;
import com.mellaren.miaoyi.ui.activity.ChooseDateActivity;
import com.mellaren.miaoyi.ui.activity.DeptAllActivity;
import com.mellaren.miaoyi.ui.activity.DeptDetailActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseDeptActivity;
import com.mellaren.miaoyi.ui.activity.HospitalAllActivity;
import com.mellaren.miaoyi.ui.activity.HospitalDeptDetailActivity;
import com.mellaren.miaoyi.ui.activity.HospitalDeptsActivity;
import com.mellaren.miaoyi.ui.activity.HospitalNearActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.SearchActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.SectionedBaseAdapter;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 7: search, hospital and department screens from other versions of the app, started
 * directly, or from one another, against the backend stand-in's seed.
 */
public class LegacyHospitalTest extends AppTest {

    /** The texts of each row of a list that shows any, through its adapter (the load-more footer left out). */
    static List<String> rows(AbsListView list) {
        // Each row is rendered fresh through the adapter with no convertView, so rows outside the
        // visible area are read too and the result does not depend on layout.
        ListAdapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // A row's texts are joined with single spaces, so a disease row with its department
            // reads like "高血压 心血管内科".
            String row = String.join(" ", texts(a.getView(i, null, list)));
            // Disabled positions and rows with no text are skipped. Callers that index into the
            // result and then click by adapter position rely on no row before that position having
            // been skipped.
            if (a.isEnabled(i) && !row.isEmpty()) out.add(row);
        }
        return out;
    }

    static ListView list(Activity a, int frameId) {
        // The frame wraps a pull-to-refresh view; the inner ListView is the one that holds the
        // adapter and receives item clicks.
        return ((PullToRefreshFrameListView) view(a, frameId)).getPullToRefreshListView().getRefreshableView();
    }

    static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row look at two
        // different starts.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        // Only the component class name is compared, so extras must be checked by the caller.
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen started once the backend's answer has come back. */
    static Intent opened(Activity from, Class<?> expected) {
        // The intent is only peeked here, so it stays queued for started to take and check.
        waitFor(expected.getSimpleName(), () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return started(from, expected);
    }

    /** Waits for the backend's answer to show the expected value (fails with both values after 15 s). */
    static void eventually(Object expected, Supplier<Object> actual) {
        try {
            // On timeout waitFor throws an AssertionError carrying only its label; it is caught so
            // the plain assertEquals below fails with both the expected and the actual value.
            waitFor(String.valueOf(expected), () -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    static void locateAt(double longitude, double latitude) {
        // The location goes into shared preferences, so it must be set before launching the screen
        // that reads it, as the nearby and department-detail tests do.
        BaiduLocEntity loc = new BaiduLocEntity();
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);
        SharedPrefUtil.saveBaiduLoc(loc);
    }

    /** The departments a screen hands to HospitalDeptsActivity, as "lv1/lv2". */
    static Set<String> depts(Intent i) {
        Set<String> out = new HashSet<>();
        // The pairs go into a set, so comparisons ignore order and a repeated lv1/lv2 pair counts
        // once.
        for (HospitalDeptsEntity.HospitalDeptItemEntity d : ((HospitalDeptsEntity) i.getSerializableExtra("hospitalDepts")).getDepartments())
            out.add(d.getRawLv1Name() + "/" + d.getRawLv2Name());
        return out;
    }

    /** The app's first screen runs first: it loads the config and the "allHospital" cache these screens read. */
    @Before
    public void startApp() {
        launch(MainActivity.class, null);
        // Both values must be non-null before any test starts; the screens under test read them
        // when they open.
        waitFor("config and hospitals", () -> SharedPrefUtil.getConfigInfo() != null && SharedPrefUtil.getAllHospital() != null);
    }

    @Test
    public void searchShowsSectionsKeepsHistoryAndOpensResults() {
        SearchActivity search = launch(SearchActivity.class, null);
        // One typed character still shows the history list rather than results.
        type(search, R.id.search_edittext, "心");
        settle();
        assertEquals(View.VISIBLE, view(search, R.id.search_lv_history).getVisibility());

        type(search, R.id.search_edittext, "心血管");
        ListView results = view(search, R.id.search_header_listview);
        SectionedBaseAdapter sections = (SectionedBaseAdapter) results.getAdapter();
        // Two sections are expected for this query: diseases first, then departments.
        eventually(2, sections::getSectionCount);
        List<String> shown = rows(results);
        assertEquals("疾病", shown.get(0));
        // Section 0 holds n disease rows after its header at index 0, so the department header
        // sits at n + 1. With one disease row, deptHeader is 2 and the first department row is at
        // 3.
        int deptHeader = sections.getCountForSection(0) + 1;
        assertEquals("科室", shown.get(deptHeader));
        assertTrue(shown.toString(), shown.contains("高血压 心血管内科") && shown.get(deptHeader + 1).startsWith("心血管内科"));

        // Click positions are adapter positions; they equal indices in shown only because rows()
        // skipped nothing before them.
        results.performItemClick(null, deptHeader + 1, 0);
        Intent dept = started(search, DeptDetailActivity.class);
        assertEquals("内科", dept.getStringExtra("deptLv1"));
        assertEquals("心血管内科", dept.getStringExtra("deptLv2"));

        // no hospital matches: that tab shows the no-data panel
        ((android.widget.RadioButton) view(search, R.id.search_radio_hospital)).performClick();
        assertEquals(View.VISIBLE, view(search, R.id.search_ll_nodata).getVisibility());

        // a hospital: its departments (GET /hospitals/{id}/departments, an array) go to HospitalDeptsActivity
        type(search, R.id.search_edittext, "协和");
        eventually(1, sections::getSectionCount);
        shown = rows(results);
        // One section header plus one hospital row.
        assertEquals(2, shown.size());
        assertEquals("医院", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("京华协和医院"));
        results.performItemClick(null, 1, 0);
        // opened waits, because the departments are fetched before HospitalDeptsActivity is
        // started.
        Intent hospital = opened(search, HospitalDeptsActivity.class);
        assertEquals("京华协和医院", ((HospitalEntity) hospital.getSerializableExtra("hospital")).getName());
        assertEquals(new HashSet<>(Arrays.asList("内科/心内科", "内科/呼吸科", "外科/骨科")), depts(hospital));

        // history: the keys of the results picked; a tap searches again, the footer clears it
        type(search, R.id.search_edittext, "");
        ListView history = view(search, R.id.search_lv_history);
        // The footer row counts as a row here because it is enabled and has text.
        assertEquals(Arrays.asList("心血管", "协和", "清除搜索历史"), rows(history));
        // Tapping the first history entry runs the search for "心血管" again, so both sections come
        // back.
        history.performItemClick(null, 0, 0);
        eventually(2, sections::getSectionCount);
        assertEquals(View.VISIBLE, results.getVisibility());
        type(search, R.id.search_edittext, "");
        ((ViewGroup) history.getAdapter().getView(2, null, history)).findViewById(R.id.footer_linearlayout).performClick();
        assertTrue(SharedPrefUtil.getSearchHistory().isEmpty());
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void searchAnswerForAClearedBoxIsDropped() {
        SearchActivity search = launch(SearchActivity.class, null);
        type(search, R.id.search_edittext, "心血管");
        type(search, R.id.search_edittext, "");
        settle();
        assertEquals(View.VISIBLE, view(search, R.id.search_lv_history).getVisibility());
        assertEquals(View.GONE, view(search, R.id.search_header_listview).getVisibility());
    }

    @Test
    public void hospitalAllGroupsByDistrictSearchesAndKeepsFetchedDepartments() {
        HospitalAllActivity all = launch(HospitalAllActivity.class, null);
        ExpandableListView groups = view(all, R.id.hospital_expandListview);
        // Each group row shows the district name and its hospital count, for example "东城区 2".
        assertEquals(Arrays.asList("东城区 2", "朝阳区 2", "浦东新区 1"), rows(groups));

        // Flat position 0 is the first group header; clicking it expands the group.
        groups.performItemClick(null, 0, 0);
        assertTrue(groups.isGroupExpanded(0));
        // With group 0 expanded, flat position 1 is its first child, 京华协和医院.
        groups.performItemClick(null, 1, 0);
        Intent first = opened(all, HospitalDeptsActivity.class);
        assertEquals("京华协和医院", ((HospitalEntity) first.getSerializableExtra("hospital")).getName());
        assertEquals(3, depts(first).size());
        // the departments are kept with the hospital: the next tap opens them without a request
        assertEquals(3, SharedPrefUtil.getAllHospital().get(0).getHospitals().get(0).getHospitalDepts().getDepartments().size());
        groups.performItemClick(null, 1, 0);
        assertEquals(depts(first), depts(started(all, HospitalDeptsActivity.class)));

        // search by the hospitals' search text: only matching districts stay, the first one open
        click(all, R.id.search_normal);
        // "cyrm" matches the hospitals' search text, not their displayed names.
        type(all, R.id.search_edittext, "cyrm");
        // Only one district is left and it opens expanded, so flat position 1 is again its first
        // hospital.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertTrue(groups.isGroupExpanded(0));
        groups.performItemClick(null, 1, 0);
        Intent found = opened(all, HospitalDeptsActivity.class);
        assertEquals("朝阳人民医院", ((HospitalEntity) found.getSerializableExtra("hospital")).getName());
        assertTrue(depts(found).contains("外科/普外科"));
        // The cached entry at district 1, hospital 0 still has no departments after this fetch
        // from the search result.
        assertNull(SharedPrefUtil.getAllHospital().get(1).getHospitals().get(0).getHospitalDepts());

        // The "near" link starts HospitalNearActivity straight away.
        click(all, R.id.hospital_tv_near);
        started(all, HospitalNearActivity.class);
    }

    @Test
    public void hospitalNearListsTheNearestFirstAndOpensItsDepartments() {
        // The location sits at 朝阳人民医院, so that hospital sorts first by distance.
        locateAt(116.4560, 39.9210); // at 朝阳人民医院
        HospitalNearActivity near = launch(HospitalNearActivity.class, null);
        ListView hospitals = list(near, R.id.hospital_near_frameListView);
        eventually(5, () -> rows(hospitals).size()); // one page of 15 holds all five
        List<String> shown = rows(hospitals);
        assertTrue(shown.get(0), shown.get(0).startsWith("朝阳人民医院"));
        // The farthest hospital from this location, 浦江中心医院, is the fifth and last row.
        assertTrue(shown.get(4), shown.get(4).startsWith("浦江中心医院"));

        hospitals.performItemClick(null, 0, 0);
        Intent depts = opened(near, HospitalDeptsActivity.class);
        assertEquals("朝阳人民医院", ((HospitalEntity) depts.getSerializableExtra("hospital")).getName());
        assertEquals(new HashSet<>(Arrays.asList("内科/心血管内科", "外科/普外科", "内科/神经内科")), depts(depts));

        // the search field keeps the hospitals whose name holds its text; a tap opens that one
        click(near, R.id.search_normal);
        // The filter works on the rows already loaded, so they are read straight after typing with
        // no waiting.
        type(near, R.id.search_edittext, "社区");
        assertEquals(1, rows(hospitals).size());
        assertTrue(rows(hospitals).get(0), rows(hospitals).get(0).startsWith("朝阳社区医院"));
        hospitals.performItemClick(null, 0, 0);
        assertEquals("朝阳社区医院", ((HospitalEntity) opened(near, HospitalDeptsActivity.class).getSerializableExtra("hospital")).getName());
        // A single space brings back all five rows, so text that is only whitespace filters
        // nothing.
        type(near, R.id.search_edittext, " ");
        assertEquals(5, rows(hospitals).size());
    }

    @Test
    public void hospitalDeptsShowsGroupsAndDoctorCounts() {
        locateAt(116.4560, 39.9210);
        HospitalNearActivity near = launch(HospitalNearActivity.class, null);
        eventually(5, () -> rows(list(near, R.id.hospital_near_frameListView)).size());
        // Position 4 is the last of the five rows, 浦江中心医院.
        list(near, R.id.hospital_near_frameListView).performItemClick(null, 4, 0); // 浦江中心医院
        // The intent captured from the nearby screen launches HospitalDeptsActivity directly.
        HospitalDeptsActivity depts = launch(HospitalDeptsActivity.class, opened(near, HospitalDeptsActivity.class));
        assertEquals("浦江中心医院", text(depts, R.id.hospital_depts_tv_title));
        ListView left = view(depts, R.id.hospital_depts_lv_category);
        ListView right = view(depts, R.id.hospital_depts_lv_subcategory);
        List<String> groups = rows(left);
        // Compared as sets because the order of the category groups is not fixed; the taps below
        // look up positions with indexOf for the same reason.
        assertEquals(new HashSet<>(Arrays.asList("内科", "五官科")), new HashSet<>(groups));

        left.performItemClick(null, groups.indexOf("内科"), 0);
        List<String> shown = rows(right);
        assertEquals(1, shown.size());
        // The row begins with the department, the doctor count and the label of the latest
        // registration time; the date itself varies and is not checked.
        assertTrue(shown.get(0), shown.get(0).startsWith("心内科 医生:1人 最近挂号时间:"));
        // 眼科's only doctor has no slots: no count, no date
        left.performItemClick(null, groups.indexOf("五官科"), 0);
        assertEquals(Arrays.asList("眼科 暂无医生"), rows(right));
    }

    @Test
    public void deptAllOpensTheDoctorsOfADepartmentType() {
        DeptAllActivity all = launch(DeptAllActivity.class, null);
        ListView lv1 = view(all, R.id.dept_lv_category);
        ListView lv2 = view(all, R.id.dept_lv_subcategory);
        // The department types arrive asynchronously; the second column starts on the first group,
        // 内科.
        eventually(Arrays.asList("内科", "外科", "儿科", "五官科"), () -> rows(lv1));
        assertEquals(Arrays.asList("心血管内科", "呼吸内科", "消化内科", "神经内科"), rows(lv2));
        // The loaded department list is stored under ALLDEPT_NEW.
        assertFalse("kept in the department cache", SharedPrefUtil.getJsonData(SharedPrefUtil.ALLDEPT_NEW).isEmpty());

        // Selecting group 1, 外科, refills the right column with its subtypes.
        lv1.performItemClick(null, 1, 1);
        // The right column now holds only the two 外科 subtypes.
        assertEquals(Arrays.asList("普通外科", "骨科"), rows(lv2));
        lv2.performItemClick(null, 1, 1);
        // The started intent is run as the DeptDetailActivity it names.
        DeptDetailActivity detail = next(all, DeptDetailActivity.class);
        assertEquals("骨科", text(detail, R.id.dept_detail_title));
        eventually(Arrays.asList("刘芳"), () -> names(list(detail, R.id.dept_detail_frameListView)));
    }

    @Test
    public void deptDetailFiltersByHospitalLevelAndDistance() {
        locateAt(116.4830, 39.9050); // at 朝阳社区医院 (一级), about 5.6 km from 京华协和医院 (三级甲等)
        Intent i = new Intent().putExtra("deptLv1", "内科").putExtra("deptLv2", "呼吸内科");
        // The hand-built intent has no component until setClassName gives it the package and
        // activity class.
        DeptDetailActivity detail = launch(DeptDetailActivity.class, i.setClassName("com.mellaren.miaoyi", DeptDetailActivity.class.getName()));
        ListView doctors = list(detail, R.id.dept_detail_frameListView);
        ListView menu = view(detail, R.id.dept_detail_list_topmenu);
        // The level menu below offers 三级医院 and 不限等级, and only 不限等级 adds 吴静, so this starting list
        // is limited to third-level hospitals.
        eventually(Arrays.asList("张伟明"), () -> names(doctors));

        click(detail, R.id.dept_detail_left);
        // The left tab lists the level choices: 三级医院 first, 不限等级 second.
        assertEquals(Arrays.asList("三级医院", "不限等级"), rows(menu));
        menu.performItemClick(null, 1, 1);
        eventually(Arrays.asList("吴静", "张伟明"), () -> names(doctors));

        click(detail, R.id.dept_detail_center);
        // Within 5 km drops 张伟明, whose third-level hospital is about 5.6 km away, and keeps 吴静.
        menu.performItemClick(null, 1, 1); // 5公里内
        eventually(Arrays.asList("吴静"), () -> names(doctors));

        click(detail, R.id.dept_detail_left);
        menu.performItemClick(null, 0, 0); // 三级医院 within 5 km: nobody
        // Both filters together leave no doctor, and the no-data text must be on screen.
        eventually(new ArrayList<>(), () -> names(doctors));
        assertTrue(screen(detail), screen(detail).contains(detail.getString(R.string.dept_detail_nodata)));
    }

    @Test
    public void anEmptyDepartmentListOpensWithEmptyColumns() {
        // The department cache is seeded with an empty array before launch; both screens read it
        // and must show empty columns.
        SharedPrefUtil.saveJsonData(SharedPrefUtil.ALLDEPT_NEW, "[]");
        DeptAllActivity all = launch(DeptAllActivity.class, null);
        GuahaoChooseDeptActivity choose = launch(GuahaoChooseDeptActivity.class, null);
        later();
        for (Activity a : new Activity[]{all, choose}) {
            assertEquals(0, ((ListView) view(a, R.id.dept_lv_category)).getAdapter().getCount());
            assertEquals(0, ((ListView) view(a, R.id.dept_lv_subcategory)).getAdapter().getCount());
        }
    }

    /** The doctor names shown. */
    static List<String> names(ListView doctors) {
        List<String> out = new ArrayList<>();
        // The first space-separated token of each row is taken as the doctor's name.
        for (String row : rows(doctors)) out.add(row.split(" ")[0]);
        return out;
    }

    @Test
    public void hospitalDeptDetailPicksADayStepsDaysAndGoesBackToAllDates() {
        // a day when 王建国 (every day) has slots and 李秀英 (every other day) has none, the next day she has
        LocalDate day = null;
        Set<String> hers = new HashSet<>();
        for (Object o : JSON.parseObject(api("GET", "/doctors/102?includeSource=1", null, null)).getJSONArray("sources"))
            hers.add(((JSONObject) o).getString("sourceDate").substring(0, 10));
        for (int d = 2; d <= 12 && day == null; d++)
            if (!hers.contains(LocalDate.now().plusDays(d).toString()) && hers.contains(LocalDate.now().plusDays(d + 1).toString()))
                day = LocalDate.now().plusDays(d);

        // 京华协和医院's departments, then its 心内科 row
        HospitalAllActivity all = launch(HospitalAllActivity.class, null);
        ExpandableListView groups = view(all, R.id.hospital_expandListview);
        // Expands 东城区, then opens its first hospital, 京华协和医院.
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 0);
        HospitalDeptsActivity depts = launch(HospitalDeptsActivity.class, opened(all, HospitalDeptsActivity.class));
        ListView left = view(depts, R.id.hospital_depts_lv_category);
        left.performItemClick(null, rows(left).indexOf("内科"), 0);
        ListView right = view(depts, R.id.hospital_depts_lv_subcategory);
        assertTrue(rows(right).get(0), rows(right).get(0).startsWith("心内科"));
        clickRow(right, 0);
        HospitalDeptDetailActivity detail = next(depts, HospitalDeptDetailActivity.class);
        // Department id 301 ties the tapped row to 京华协和医院's 心内科.
        assertEquals(301, ((MyHospitalDeptItemEntity) detail.getIntent().getSerializableExtra("hospitalDept")).getDeptId());
        ListView doctors = list(detail, R.id.hospital_dept_detail_frameListView);
        assertEquals("心内科", text(detail, R.id.hospital_tv_title));
        // With no day picked, both doctors show slots somewhere in the whole range.
        eventually(Arrays.asList("李秀英 有号", "王建国 有号"), () -> marks(doctors));
        assertFalse("no day picked: no day to step from", view(detail, R.id.hospital_dept_nextDay).isEnabled());

        // ChooseDateActivity: the day picked comes back under "dateFrom"; each doctor is marked for that day
        click(detail, R.id.hospital_dept_choose_date);
        Intent pick = opened(detail, ChooseDateActivity.class);
        ChooseDateActivity choose = launch(ChooseDateActivity.class, pick);
        // The picker's result is read off its shadow and handed to the detail screen with
        // receiveResult under the original request intent, because the two activities were
        // launched separately.
        pickDay(choose, day);
        ShadowActivity result = Shadows.shadowOf(choose);
        Shadows.shadowOf(detail).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        // The picked day is turned into a Date at local midnight so the button text can be
        // compared with CommonUtil.dateForMDW.
        Date picked = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(CommonUtil.dateForMDW.format(picked), text(detail, R.id.hospital_dept_choose_date));
        eventually(Arrays.asList("李秀英 无号", "王建国 有号"), () -> marks(doctors));

        // Stepping to the next day reaches the day when 李秀英 has slots again.
        click(detail, R.id.hospital_dept_nextDay);
        eventually(Arrays.asList("李秀英 有号", "王建国 有号"), () -> marks(doctors));

        // "全部日期" (result 6349): the whole range again, and the arrows off
        click(detail, R.id.hospital_dept_choose_date);
        pick = started(detail, ChooseDateActivity.class);
        // The picker is opened on the stepped day, so "dateFrom" now carries day + 1.
        assertEquals(day.plusDays(1).toString(), pick.getStringExtra("dateFrom"));
        choose = launch(ChooseDateActivity.class, pick);
        click(choose, R.id.choose_date_all);
        // No result intent is sent; the result code alone selects all dates.
        Shadows.shadowOf(detail).receiveResult(pick, Shadows.shadowOf(choose).getResultCode(), null);
        assertEquals("全部日期", text(detail, R.id.hospital_dept_choose_date));
        // With all dates chosen, the previous-day arrow is disabled like the next-day arrow.
        assertFalse(view(detail, R.id.hospital_dept_lastDay).isEnabled());
        eventually(Arrays.asList("李秀英 有号", "王建国 有号"), () -> marks(doctors));
    }

    /** Each doctor shown with its mark for the dates asked ("有号" / "无号"), by name. */
    static List<String> marks(ListView doctors) {
        List<String> out = new ArrayList<>();
        // A row holding "无号" is marked that way and every other row "有号"; the list is then sorted,
        // so doctor order on screen does not matter.
        for (String row : rows(doctors)) out.add(row.split(" ")[0] + (row.contains("无号") ? " 无号" : " 有号"));
        java.util.Collections.sort(out);
        return out;
    }

    /** Taps the calendar cell of the day, as a person picks it. */
    static void pickDay(ChooseDateActivity choose, LocalDate day) {
        ListView months = view(choose, R.id.choose_date_calendar_view);
        // The offset in months from the current month picks the month view: a January day seen
        // from November of the year before gives 12 + 1 − 11 = 2, the third view.
        int month = (day.getYear() - LocalDate.now().getYear()) * 12 + day.getMonthValue() - LocalDate.now().getMonthValue();
        // The month list is taken to begin with the current month, so the offset is used directly
        // as the adapter position.
        View monthView = months.getAdapter().getView(month, null, months);
        CalendarCellView cell = findCell(monthView, String.valueOf(day.getDayOfMonth()));
        assertNotNull("no cell for " + day, cell);
        cell.performClick();
    }

    static CalendarCellView findCell(View v, String text) {
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            // isCurrentMonth excludes cells of the neighbouring months that show the same day
            // number.
            return c.isCurrentMonth() && c.getText().toString().equals(text) ? c : null;
        }
        // The search is depth-first and returns the first matching cell.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarCellView c = findCell(((ViewGroup) v).getChildAt(i), text);
                if (c != null) return c;
            }
        return null;
    }
}
