/*
 * Covers three 我的 screens against the test backend: the user's comments, the points page, and the
 * followed-doctors list. Each test builds its user with OrderTest's backend helpers, logs the app
 * in, then reads the rows the screen renders. commented() prepares a user who booked, visited and
 * commented one order, and that history also makes the points shown.
 */
package com.mellaren.miaoyi;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.ui.activity.DoctorDetailActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.ui.activity.MyAttentionActivity;
import com.mellaren.miaoyi.ui.activity.MyCommentsActivity;
import com.mellaren.miaoyi.ui.activity.MyScoreAboutActivity;
import com.mellaren.miaoyi.ui.activity.MyScoreActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 我的 screens of another version: comments, points (started directly); followed doctors from the 我的 tab. */
public class MyScoreCommentsFollowsTest extends AppTest {

    /** A user with one visited order, commented through the backend. */
    static String[] commented(String name, String text) {
        // u is {phone, token, profile id}; binding yyxt lets book reserve without an SMS code,
        // which only bj114 slots need.
        String[] u = OrderTest.user(name);
        OrderTest.bind(u, "yyxt");
        int id = OrderTest.book(u, 110).getIntValue("id");
        // The order is marked visited first, the state in which it offers a comment.
        BackendServer.passOrderVisit(id);
        api("POST", "/orders/" + id + "/add-comment", new JSONObject().fluentPut("content", text), u[1]);
        return u;
    }

    @Test
    public void myCommentsListsWhatTheUserWrote() {
        // The single row must carry the doctor, the hospital and the comment text of that one
        // order.
        login(commented("吴十", "看病很顺利")[0], "abc123");
        MyCommentsActivity comments = launch(MyCommentsActivity.class, null);
        List<String> rows = OrderTest.rows(OrderTest.list(comments, R.id.mycomments_frameListView));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("吴静") && rows.get(0).contains("朝阳社区医院") && rows.get(0).contains("看病很顺利"));

        // A fresh user without orders sees mycomments_nodata instead of rows.
        login(OrderTest.user("郑十一")[0], "abc123");
        comments = launch(MyCommentsActivity.class, null);
        assertTrue(screen(comments), screen(comments).contains(comments.getString(R.string.mycomments_nodata)));
    }

    @Test
    public void myScoreShowsTotalAndHistoryAndHowToEarnPoints() {
        login(commented("冯十二", "好")[0], "abc123");
        MyScoreActivity score = launch(MyScoreActivity.class, null);
        // 15 = 10 for the booking + 5 for the comment, matching the two history rows, newest (the
        // comment) first.
        assertEquals("15分", text(score, R.id.myscore_total));
        List<String> rows = OrderTest.rows(OrderTest.list(score, R.id.myscore_frameListView));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("评价订单") && rows.get(0).endsWith("+5"));
        assertTrue(rows.get(1), rows.get(1).startsWith("预约挂号") && rows.get(1).endsWith("+10"));
        click(score, R.id.myscore_titlebar_right);
        MyScoreAboutActivity about = next(score, MyScoreAboutActivity.class);
        click(about, R.id.myscore_tv_service_phone);
        assertEquals("100-0000-0000", Shadows.shadowOf(OrderTest.dialog()).getMessage().toString());

        // no points yet: the no-data view's button tells how to earn them
        login(OrderTest.user("陈十三")[0], "abc123");
        score = launch(MyScoreActivity.class, null);
        assertTrue(screen(score), screen(score).contains(score.getString(R.string.myscore_nodata)));
        // The no-data button is found by its label, so the whole view tree is searched and every
        // Button with that text is clicked.
        for (View v : OrderTest.all(score.getWindow().getDecorView()))
            if (v instanceof Button && "如何获取积分".equals(((Button) v).getText().toString())) v.performClick();
        assertEquals(MyScoreAboutActivity.class.getName(),
                Shadows.shadowOf(score).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnfollowInTheDoctorDetailDropsTheRow() {
        String[] u = OrderTest.user("褚十四");
        // Follows two doctors through the backend token, so the list opens with two rows.
        for (int id : new int[]{107, 108}) api("POST", "/followed-doctors", new JSONObject().fluentPut("id", id), u[1]);
        login(u[0], "abc123");
        MainActivity main = AccountTest.myInfoTab(); // the app's start caches the config the rows read
        // waitFor polls until the config is stored; rows rendered earlier would lack it.
        waitFor("config", () -> SharedPrefUtil.getConfigInfo() != null);
        click(main, R.id.myinfo_rl_myattention);
        MyAttentionActivity follows = next(main, MyAttentionActivity.class);
        ListView lv = OrderTest.list(follows, R.id.my_attention_frameListView);
        assertEquals(2, OrderTest.rows(lv).size());

        // Each round drops the last row: left is both the row clicked and the count expected
        // afterwards, 1 then 0.
        for (int left = 1; left >= 0; left--) {
            String name = ((DoctorEntity) lv.getAdapter().getItem(left)).getName();
            clickRow(lv, left);
            DoctorDetailActivity detail = next(follows, DoctorDetailActivity.class);
            later();
            assertEquals(name, text(detail, R.id.doctor_detail_tv_doctorName));
            click(detail, R.id.doctor_detail_tv_attention);
            assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
            detail.finish();
            // The detail's result code is handed back to the list by hand, as the platform does on
            // finish, so the list can reload without the unfollowed doctor.
            Shadows.shadowOf(follows).receiveResult(detail.getIntent(), Shadows.shadowOf(detail).getResultCode(), null);
            settle();
            assertEquals(left, JSON.parseArray(api("GET", "/followed-doctors", null, u[1])).size());
            // With no follows left the list gives way to the no-data view, so rows are only
            // counted while some remain.
            if (left > 0) assertEquals(left, OrderTest.rows(lv).size());
        }
        assertTrue(screen(follows), screen(follows).contains(follows.getString(R.string.myattention_nodata)));
    }
}
