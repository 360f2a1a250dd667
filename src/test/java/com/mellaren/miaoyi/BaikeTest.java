package com.mellaren.miaoyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.adapter.SearchBaikeAdapter;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchActivity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchDetailActivity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchRelatedActivity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchSecondaryActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 医学百科 tab: search of all types, more of one type, related items, detail per type. */
public class BaikeTest extends AppTest {

    private static final List<String> DISEASE_ROWS = Arrays.asList("概述", "病因", "诊断", "症状", "检查", "并发症", "治疗方式",
            "治疗方案", "治疗费用", "治疗周期", "护理", "预防", "患病率", "治愈率", "易感人群", "易感途径", "温馨提示");

    /**
     * 51 drugs "翻页病药01".."翻页病药51" (more than one page of 50) and the disease "翻页病", whose
     * related drugs are five of them (one "A | B" item) and whose related inspection is unknown.
     */
    private static void addPagedEntries() {
        for (int i = 1; i <= 51; i++)
            BackendServer.addBaike(new JSONObject().fluentPut("id", "m-p" + i).fluentPut("type", "drug")
                    .fluentPut("name", String.format("翻页病药%02d", i)).fluentPut("detail", new JSONObject()));
        BackendServer.addBaike(new JSONObject().fluentPut("id", "d-p").fluentPut("type", "disease").fluentPut("name", "翻页病")
                .fluentPut("introduction", "用于翻页的病。").fluentPut("detail", new JSONObject())
                .fluentPut("relatedDrugs", new JSONArray().fluentAdd("翻页病药01 | 翻页病药02").fluentAdd("翻页病药03")
                        .fluentAdd("翻页病药04").fluentAdd("翻页病药05"))
                .fluentPut("relatedInspections", new JSONArray().fluentAdd("无此检查")));
    }

    private static MainActivity baikeTab() {
        MainActivity main = launch(MainActivity.class, null);
        ((RadioButton) view(main, R.id.main_rb_medical_baike)).performClick();
        settle();
        return main;
    }

    private static BaikeSearchActivity openSearch() {
        MainActivity main = baikeTab();
        click(main, R.id.baike_ll_search);
        return next(main, BaikeSearchActivity.class);
    }

    private static void search(Activity a, String text) {
        type(a, R.id.search_edittext, text);
        settle();
    }

    /** The visible texts of each row the list's adapter makes (list headers and footers included). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) out.add(String.join(" ", texts(a.getView(i, null, list))));
        return out;
    }

    /** Taps the row whose texts start with the given text, as a touch does (the row's own listener, or the list's). */
    private static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).startsWith(text)) continue;
            View row = list.getAdapter().getView(i, null, list);
            if (row.hasOnClickListeners()) row.performClick();
            else list.performItemClick(row, i, list.getAdapter().getItemId(i));
            settle();
            return;
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Taps the section header's more link (id) of the row whose texts start with the given text. */
    private static void tapMore(ListView list, String header, int moreId) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(header)) {
                list.getAdapter().getView(i, null, list).findViewById(moreId).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no section " + header + " in " + rows);
    }

    private static ListView secondaryList(BaikeSearchSecondaryActivity m) {
        return ((PullToRefreshFrameListView) view(m, R.id.baike_search_frameListView)).getPullToRefreshListView().getRefreshableView();
    }

    /** The section titles of the detail screen (the doctor header as its texts). */
    private static List<String> detailRows(BaikeSearchDetailActivity d) {
        ViewGroup content = view(d, R.id.baike_search_detail_ll_content);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView title = (TextView) content.getChildAt(i).findViewById(R.id.baike_search_detail_include_title);
            out.add(title != null ? title.getText().toString() : String.join(" ", texts(content.getChildAt(i))));
        }
        return out;
    }

    private static BaikeSearchResultEntity hit(String type, String id, String name) {
        BaikeSearchResultEntity e = new BaikeSearchResultEntity();
        e.setIndex(type);
        e.setType(type);
        e.setId(id);
        e.setName(name);
        return e;
    }

    @Test
    public void tabOpensTheSearchAndItsResultListOpensTheDetail() {
        MainActivity main = baikeTab();
        assertTrue(screen(main), screen(main).contains(main.getString(R.string.baike_nodata)));
        click(main, R.id.baike_ll_search);
        next(main, BaikeSearchActivity.class);

        // a tap in the tab's result list hands the entry on as "search"
        ListView lv = view(main, R.id.medical_baike_lv_search);
        lv.setAdapter(new SearchBaikeAdapter(main, Collections.singletonList(hit("hospital", "h-1", "京华协和医院"))));
        lv.performItemClick(null, 0, 0);
        BaikeSearchDetailActivity d = next(main, BaikeSearchDetailActivity.class);
        assertEquals("京华协和医院", text(d, R.id.baike_search_detail_title));
        assertEquals(Arrays.asList("医院介绍", "医院等级", "医院电话", "医院地址"), detailRows(d));
    }

    @Test
    public void searchShowsSectionsAsTypedAndKeepsHistory() {
        BaikeSearchActivity s = openSearch();
        ListView history = view(s, R.id.baike_search_lv_history);
        ListView results = view(s, R.id.baike_search_header_listview);
        assertEquals(View.VISIBLE, history.getVisibility());

        search(s, "医院");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(Arrays.asList("医院 查看更多", "京华协和医院", "东城第二医院", "朝阳人民医院", "朝阳社区医院",
                "医生 查看更多", "王建国 主任医师 京华协和医院 心内科", "李秀英 副主任医师 京华协和医院 心内科",
                "张伟明 主治医师 京华协和医院 呼吸科", "刘芳 主任医师 京华协和医院 骨科"), rows(results));
        tapRow(results, "东城第二医院");
        assertEquals("东城第二医院", text(next(s, BaikeSearchDetailActivity.class), R.id.baike_search_detail_title));

        search(s, "头痛");
        assertEquals(Arrays.asList("病症", "头痛", "医生", "周平 副主任医师 朝阳人民医院 神经内科"), rows(results));
        tapRow(results, "头痛");
        next(s, BaikeSearchRelatedActivity.class);

        search(s, "无此词条");
        assertEquals(View.VISIBLE, view(s, R.id.baike_search_ll_nodata).getVisibility());
        click(s, R.id.baike_search_ll_nodata);
        assertEquals(View.VISIBLE, history.getVisibility());

        // the opened searches, newest first; a tap searches again
        search(s, "");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(Arrays.asList("头痛", "医院", "清除搜索历史"), rows(history));
        tapRow(history, "医院");
        assertEquals("医院", text(s, R.id.search_edittext));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("医院 查看更多", rows(results).get(0));

        search(s, "");
        tapRow(history, "清除搜索历史");
        assertEquals(Collections.emptyList(), rows(history));
        assertTrue(SharedPrefUtil.getSearchHistory().isEmpty());
    }

    @Test
    public void moreOfOneTypeLoadsPagesAndSearchesItsOwnBox() {
        addPagedEntries();
        BaikeSearchActivity s = openSearch();
        search(s, "翻页病药");
        ListView results = view(s, R.id.baike_search_header_listview);
        tapMore(results, "药品", R.id.baike_search_header_more);
        BaikeSearchSecondaryActivity m = next(s, BaikeSearchSecondaryActivity.class);
        TextView box = view(m, R.id.search_edittext);
        assertEquals("翻页病药", box.getText().toString());
        assertEquals("搜索药品", box.getHint().toString());

        ListView list = secondaryList(m);
        List<String> rows = rows(list);
        assertEquals("相关药品", rows.get(0));
        assertEquals("翻页病药50", rows.get(50));
        // scrolling to the end loads the next page, which is the last
        list.setSelection(50);
        settle();
        rows = rows(list);
        assertEquals("翻页病药51", rows.get(51));
        assertEquals(53, rows.size());

        search(m, "翻页病药07");
        assertEquals(Arrays.asList("相关药品", "翻页病药07"), rows(list).subList(0, 2));
        search(m, "无此药品");
        assertTrue(screen(m), screen(m).contains(m.getString(R.string.search_nodata)));
        search(m, "翻页病药12");
        tapRow(list, "翻页病药12");
        assertEquals("翻页病药12", text(next(m, BaikeSearchRelatedActivity.class), R.id.baike_search_related_title));
    }

    @Test
    public void aReplyForAKeywordNoLongerInTheBoxIsDropped() {
        addPagedEntries();
        BaikeSearchActivity s = openSearch();
        // typed, then cleared before the answer came: history stays
        type(s, R.id.search_edittext, "医院");
        type(s, R.id.search_edittext, "");
        settle();
        assertEquals(View.VISIBLE, view(s, R.id.baike_search_lv_history).getVisibility());
        assertEquals(View.GONE, view(s, R.id.baike_search_header_listview).getVisibility());

        search(s, "翻页病药");
        tapMore((ListView) view(s, R.id.baike_search_header_listview), "药品", R.id.baike_search_header_more);
        BaikeSearchSecondaryActivity m = next(s, BaikeSearchSecondaryActivity.class);
        ListView list = secondaryList(m);
        PullToRefreshListView ptr = ((PullToRefreshFrameListView) view(m, R.id.baike_search_frameListView)).getPullToRefreshListView();
        search(m, "翻页病药07");
        search(m, "翻页病药");
        // the next page of "翻页病药" is on its way when the keyword becomes "翻页病" (the same 51 drugs)
        list.setSelection(50);
        for (int i = 0; i < 100 && !ptr.isPullLoading(); i++) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ptr.isPullLoading());
        search(m, "翻页病");
        assertEquals(52, rows(list).size());
        list.setSelection(50);
        settle();
        assertEquals("翻页病药51", rows(list).get(51));
        assertEquals(53, rows(list).size());
    }

    @Test
    public void relatedItemsOpenTheirEntryTheDetailOrMore() {
        addPagedEntries();
        BaikeSearchActivity s = openSearch();
        search(s, "头痛");
        tapRow((ListView) view(s, R.id.baike_search_header_listview), "头痛");
        BaikeSearchRelatedActivity r = next(s, BaikeSearchRelatedActivity.class);
        ListView list = view(r, R.id.baike_search_related_header_listview);
        assertEquals(Arrays.asList("病症概述 头痛是指头颅上半部的疼痛，是常见的临床症状。 查看更多病症信息>>",
                "相关药品", "布洛芬缓释胶囊", "相关病症", "高血压", "感冒"), rows(list));

        // a related item opens its own entry
        tapRow(list, "高血压");
        BaikeSearchRelatedActivity r2 = next(r, BaikeSearchRelatedActivity.class);
        assertEquals("高血压", text(r2, R.id.baike_search_related_title));

        // the header's link opens the detail with the entry already loaded
        r.findViewById(R.id.baike_search_detail_include_more).performClick();
        BaikeSearchDetailActivity d = next(r, BaikeSearchDetailActivity.class);
        assertEquals(Arrays.asList("概述", "病理", "鉴别诊断", "检查"), detailRows(d));

        // four items per section ("A | B" counts two); more searches the type for the entry's name
        search(s, "翻页病");
        tapRow((ListView) view(s, R.id.baike_search_header_listview), "翻页病");
        r = next(s, BaikeSearchRelatedActivity.class);
        list = view(r, R.id.baike_search_related_header_listview);
        assertEquals(Arrays.asList("相关药品 更多", "翻页病药01", "翻页病药02", "翻页病药03", "翻页病药04", "相关检查", "无此检查"),
                rows(list).subList(1, 8));
        tapRow(list, "无此检查");
        assertEquals("没有相关信息", ShadowToast.getTextOfLatestToast());
        tapMore(list, "相关药品", R.id.baike_search_header_more);
        BaikeSearchSecondaryActivity m = next(r, BaikeSearchSecondaryActivity.class);
        assertEquals("翻页病", text(m, R.id.search_edittext));
        assertEquals("翻页病药01", rows(secondaryList(m)).get(1));
    }

    @Test
    public void detailShowsTheSectionsOfEachType() {
        BaikeSearchActivity s = openSearch();
        ListView results = view(s, R.id.baike_search_header_listview);
        Object[][] cases = {
                {"京华协和医院", Arrays.asList("医院介绍", "医院等级", "医院电话", "医院地址")},
                {"王建国", Arrays.asList("王建国 主任医师 京华协和医院 心内科", "简介", "擅长")},
                {"硝苯地平缓释片", Arrays.asList("英文名", "适应症", "有效成分", "不良反应", "禁忌", "注意事项", "作用机制", "特殊人群用药", "药物相互作用")},
                {"血常规", Arrays.asList("介绍", "正常指标", "临床意义", "注意事项", "检查过程")},
                {"冠状动脉支架植入术", Arrays.asList("概述", "适应症", "不适应人群", "科室", "部位", "术前注意事项", "术前准备", "手术过程", "术后护理", "术后并发症")},
                {"高血压", DISEASE_ROWS},
                {"头痛", Arrays.asList("概述", "病理", "鉴别诊断", "检查")},
        };
        for (Object[] c : cases) {
            String name = (String) c[0];
            search(s, name);
            tapRow(results, name);
            Intent i = org.robolectric.Shadows.shadowOf(s).peekNextStartedActivity();
            BaikeSearchDetailActivity d;
            if (i.getComponent().getClassName().equals(BaikeSearchRelatedActivity.class.getName())) {
                BaikeSearchRelatedActivity r = next(s, BaikeSearchRelatedActivity.class);
                r.findViewById(R.id.baike_search_detail_include_more).performClick();
                d = next(r, BaikeSearchDetailActivity.class);
            } else {
                d = next(s, BaikeSearchDetailActivity.class);
            }
            assertEquals(name, text(d, R.id.baike_search_detail_title));
            assertEquals(name, c[1], detailRows(d));
        }
    }

    @Test
    public void conditionEntryShowsItsRowsAndAFailedLoadToasts() {
        BaikeSearchDetailActivity d = launch(BaikeSearchDetailActivity.class,
                new Intent().putExtra("search", hit("condition", "d-1", "高血压")));
        assertEquals(DISEASE_ROWS, detailRows(d));

        d = launch(BaikeSearchDetailActivity.class, new Intent().putExtra("search", hit("drug", "m-404", "无此药品")));
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(d, R.id.ll_loading).getVisibility());
    }
}
