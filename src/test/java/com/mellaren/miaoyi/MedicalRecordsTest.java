/*
 * Tests the 我的病历 tab: paging, refreshing and filtering the record list, adding records from photos
 * with or without an account, the record detail with its owner change, baike link and delete, and
 * the photo viewer. Each test logs in a new user, creates records through the api helper and
 * BackendServer.recognize, opens the tab with records(), then drives the screens. A screen started
 * for a result is run with next() and its result handed back with deliver(), which needs the
 * intent that started it; pick() keeps the upload screen's intent in uploadRequest for that.
 * Storage is marked mounted before each test, and tests that need it missing set it removed
 * themselves.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fackquan.mypulltorefreshlibrary.LoadingLayout;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.adapter.MedicalRecordsAdapter;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.model.MedicalRecordsEntity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchRelatedActivity;
import com.mellaren.miaoyi.ui.activity.MainActivity;
import com.mellaren.miaoyi.ui.activity.MedicalRecordsDetailActivity;
import com.mellaren.miaoyi.ui.activity.MedicalRecordsPhotoViewActivity;
import com.mellaren.miaoyi.ui.activity.SelectPicActivity;
import com.mellaren.miaoyi.ui.activity.SettingActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ImageViewpageUtil;
import com.mellaren.miaoyi.utils.Md5Util;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.entity.Photo;

import static com.mellaren.miaoyi.AccountTest.apiErrorPage;
import static com.mellaren.miaoyi.AccountTest.backOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 我的病历: the list, adding records from photos, the detail, the photo viewer. */
public class MedicalRecordsTest extends AppTest {

    @Before
    public void storageCard() {
        // Photo picking, taking photos and saving to the album all check this state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listPagesOnScrollRefreshesOnPullAndEmptiesOnLogout() {
        login(newUser("王芳"), "abc123");
        // 17 records is more than one page of 15.
        List<Integer> ids = addRecords(token(), 17);
        MainActivity main = records();
        assertEquals(15, adapter(main).getCount());
        assertTrue(texts(list(main)).contains("待识别"));

        // Selecting row 14, the last of the first page, makes the list ask for the next page once
        // layout lets the scroll callbacks run: 15 + 2 gives 17 and the footer reports no more
        // data.
        list(main).setSelection(14);
        layout();
        assertEquals(17, adapter(main).getCount());
        assertEquals(LoadingLayout.State.NO_MORE_DATA, ptr(main).getFooterLoadingLayout().getState());

        // Every record is recognised on the backend, so a reload should drop the "待识别" label.
        for (int id : ids) BackendServer.recognize(id);
        list(main).setSelection(0);
        layout();
        // A pull refresh reloads from the first page, so the count falls back to 15.
        pullDown(main);
        assertEquals(15, adapter(main).getCount()); // the refresh starts again from the first page
        assertFalse(texts(list(main)).contains("待识别"));

        // Logging out on the settings screen empties the list on the main screen that is already
        // running.
        click(launch(SettingActivity.class, null), R.id.setting_btn_logout);
        assertEquals(0, adapter(main).getCount());
        assertTrue(screen(main).contains(main.getString(R.string.medical_records_nodata)));
    }

    @Test
    public void filtersByTypeOwnerAndTagThenResets() {
        login(newUser("赵磊"), "abc123");
        Map<String, Integer> rec = recognised(token());
        // The 处方 record gets the first patient profile as owner; the other two stay without one.
        api("PUT", "/medical-records/" + rec.get("处方"),
                new JSONObject().fluentPut("profileId", SharedPrefUtil.getPatients().get(0).getId()), token());
        MainActivity main = records();
        assertEquals(3, adapter(main).getCount());

        View popup = openFilter(main);
        // 全部 is tapped before the single type, and the confirmed filter then keeps only the 处方
        // record.
        tap(popup, R.id.flowlayout_types, "全部");
        tap(popup, R.id.flowlayout_types, "处方");
        confirm(popup, R.id.filter_tv_confirm);
        assertEquals(List.of(rec.get("处方")), shown(main));

        popup = openFilter(main);
        // The default button restores the unfiltered list of three.
        confirm(popup, R.id.filter_tv_default);
        assertEquals(3, adapter(main).getCount());

        // owners: "其他" is the records without one; with the patient too it is sent last as "null"
        popup = openFilter(main);
        tap(popup, R.id.flowlayout_patients, "全部");
        // 其他 alone keeps the two records that were never given an owner.
        tap(popup, R.id.flowlayout_patients, "其他");
        confirm(popup, R.id.filter_tv_confirm);
        assertEquals(List.of(rec.get("图片不清晰"), rec.get("化验单")), shown(main));
        popup = openFilter(main);
        // Adding the patient to 其他 brings back all three records.
        tap(popup, R.id.flowlayout_patients, "赵磊");
        confirm(popup, R.id.filter_tv_confirm);
        assertEquals(3, adapter(main).getCount());

        // tags are the backend's, over the user's records
        popup = openFilter(main);
        confirm(popup, R.id.filter_tv_default);
        popup = openFilter(main);
        // The tag chips are 全部 followed by the tags the backend reports for this user's records.
        assertEquals(List.of("全部", "高血压", "复诊", "感冒"), texts(popup.findViewById(R.id.flowlayout_tags)));
        tap(popup, R.id.flowlayout_tags, "全部");
        tap(popup, R.id.flowlayout_tags, "感冒");
        confirm(popup, R.id.filter_tv_confirm);
        assertEquals(List.of(rec.get("化验单")), shown(main));
    }

    @Test
    public void loggedOutUserAddsRecordFromPhotoWithTempTokenAndKeepsItOnLogin() throws Exception {
        // The photo is written into the public pictures folder so the picker's grid lists it.
        File photo = photo("h9-logged-out.png");
        MainActivity main = records();
        assertEquals(0, adapter(main).getCount());
        // With no records, the tag row of the filter is hidden; after the upload it shows.
        assertEquals(View.GONE, openFilter(main).findViewById(R.id.flowlayout_ll_tags).getVisibility());

        SelectPicActivity select = pick(main, photo);
        click(select, R.id.select_pic_tv_upload);
        // On success the upload screen finishes itself.
        waitFor("upload", select::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A logged-out upload runs under a temporary token kept in shared preferences.
        assertFalse(SharedPrefUtil.isTempTokenEmpty());
        // The upload screen's result goes back to the list under the request pick kept in
        // uploadRequest.
        deliver(main, uploadRequest, select);
        assertEquals(1, adapter(main).getCount());
        assertTrue(texts(list(main)).contains("待识别"));
        MedicalRecordsEntity added = (MedicalRecordsEntity) adapter(main).getItem(0);
        assertEquals(1, added.getPicUrls().size());
        assertEquals(View.VISIBLE, openFilter(main).findViewById(R.id.flowlayout_ll_tags).getVisibility());

        // logging in hands the temporary user's record to the account and reloads the list
        login(newUser("钱坤"), "abc123");
        settle();
        assertTrue(SharedPrefUtil.isTempTokenEmpty());
        assertEquals(1, adapter(main).getCount());
        // The listed record has the same id, so it was handed over rather than created again.
        assertEquals(added.getId(), ((MedicalRecordsEntity) adapter(main).getItem(0)).getId());
    }

    @Test
    public void detailShowsTheRecordChangesOwnerLinksToBaikeAndDeletes() throws Exception {
        login(newUser("孙丽"), "abc123");
        Map<String, Integer> rec = recognised(token());
        MainActivity main = records();
        // The request intent is kept so the detail screen's result can be delivered after the
        // delete.
        Intent request = openRow(main, rec.get("处方"));
        MedicalRecordsDetailActivity detail = next(main, MedicalRecordsDetailActivity.class);
        String s = screen(detail);
        for (String t : new String[]{"处方", "其他", "京华协和医院", "心血管内科", "总价", "126.50", "自费", "药品", "诊断", "高血压"})
            assertTrue(t + " in " + s, s.contains(t));
        assertEquals(2, ((ViewGroup) view(detail, R.id.medical_detail_ll_pics_small)).getChildCount());

        click(detail, R.id.medical_detail_ll_name);
        // The first item of the owner dialog is the user's own profile, 孙丽.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("孙丽", text(detail, R.id.medical_detail_tv_name));
        assertEquals(SharedPrefUtil.getPatients().get(0).getId(),
                JSON.parseObject(api("GET", "/medical-records/" + rec.get("处方"), null, token())).getIntValue("profileId"));
        assertTrue(texts(list(main)).contains("孙丽"));

        // Tapping the drug row opens a baike search for the drug's name.
        row(detail, "药品").performClick();
        settle();
        BaikeSearchRelatedActivity baike = next(detail, BaikeSearchRelatedActivity.class);
        BaikeSearchResultEntity result = (BaikeSearchResultEntity) baike.getIntent().getSerializableExtra("search");
        assertEquals("硝苯地平缓释片", result.getName());
        assertTrue(screen(baike).contains("硝苯地平缓释片"));

        // a gateway's error page: the dialog closes and the failure shows
        click(detail, R.id.medical_detail_btn_delete);
        // backOnline runs in finally so the next steps and tests get normal answers even if the
        // click throws.
        apiErrorPage();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        } finally {
            backOnline();
        }
        assertEquals("删除失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog is closed and the detail screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());

        click(detail, R.id.medical_detail_btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // A successful delete finishes the screen with RESULT_OK, and delivering it removes the
        // record from the list.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
        deliver(main, request, detail);
        assertEquals(List.of(rec.get("图片不清晰"), rec.get("化验单")), shown(main));
    }

    @Test
    public void photoViewerPagesThroughPicturesAndSavesOne() {
        login(newUser("周强"), "abc123");
        int id = addRecords(token(), 1).get(0);
        MainActivity main = records();
        openRow(main, id);
        MedicalRecordsDetailActivity detail = next(main, MedicalRecordsDetailActivity.class);
        click(detail, R.id.medical_detail_ll_pics);
        MedicalRecordsPhotoViewActivity viewer = next(detail, MedicalRecordsPhotoViewActivity.class);
        TextView index = view(viewer, R.id.photo_tv_pageindex);
        // Each record from addRecords has two pictures, so the viewer starts at "1/2".
        assertEquals("1/2", index.getText().toString());
        // on a phone with a status bar, the title bar sits below the strip the screen tints
        int strip = viewer.getResources().getDimensionPixelSize(viewer.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        View decor = viewer.getWindow().getDecorView();
        // A top inset equal to that height is dispatched, and the back button must then lie at or
        // below it.
        decor.dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                .setSystemWindowInsets(android.graphics.Insets.of(0, strip, 0, 0)).build());
        decor.requestLayout();
        settle();
        int[] at = new int[2];
        view(viewer, R.id.img_back).getLocationInWindow(at);
        assertTrue(at[1] + " < " + strip, strip > 0 && at[1] >= strip);

        ((android.support.v4.view.ViewPager) view(viewer, R.id.photoview_viewpager)).setCurrentItem(1);
        settle();
        assertEquals("2/2", index.getText().toString());
        // Saving needs the second picture's bitmap, so the test waits for it before tapping
        // download.
        waitFor("second picture", () -> ImageViewpageUtil.getBitmap(1) != null);
        click(viewer, R.id.photoview_iv_download);
        String url = viewer.getIntent().getStringArrayListExtra("medicalRecordsDetail").get(1);
        assertTrue(url.contains("banner-2.png"));
        // The file is named by the MD5 of its URL plus ".jpg", in the "miaoyi" folder under the
        // root path.
        assertTrue(new File(CommonUtil.getRootFilePath() + "miaoyi", Md5Util.GetMD5Code(url) + ".jpg").isFile());
        assertEquals("成功下载到相册", ShadowToast.getTextOfLatestToast());
        // without a storage card the fallback folder is not there: nothing is saved, and no success is shown
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The toast count is taken before the second attempt to prove that no toast follows it.
        int toasts = ShadowToast.shownToastCount();
        click(viewer, R.id.photoview_iv_download);
        assertFalse(new File(CommonUtil.getRootFilePath() + "miaoyi", Md5Util.GetMD5Code(url) + ".jpg").exists());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void thumbnailTapOpensTheViewerOnTheRecordsPictures() {
        login(newUser("吴敏"), "abc123");
        addRecords(token(), 1);
        MainActivity main = records();
        // The thumbnail sits inside the first visible row.
        list(main).getChildAt(0).findViewById(R.id.medical_records_img).performClick();
        MedicalRecordsPhotoViewActivity viewer = next(main, MedicalRecordsPhotoViewActivity.class);
        // The viewer receives exactly the record's list of picture URLs.
        assertEquals(((MedicalRecordsEntity) adapter(main).getItem(0)).getPicUrls(),
                viewer.getIntent().getStringArrayListExtra("medicalRecordsDetail"));
        assertEquals("1/2", text(viewer, R.id.photo_tv_pageindex));
    }

    // ------------------------------------------------------------------ branches and errors

    @Test
    public void cameraWithoutStorageCardOnlyToasts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = records();
        click(main, R.id.medical_records_iv_camera);
        assertEquals("存储卡已拔出，拍照功能暂时不可使用", ShadowToast.getTextOfLatestToast());
        // Only the toast shows; no activity is started.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedUploadStaysOnTheScreenAndCreatesNoRecord() throws Exception {
        login(newUser("郑洁"), "abc123");
        File photo = photo("h9-vanishing.png");
        MainActivity main = records();
        SelectPicActivity select = pick(main, photo);
        // The photo is deleted after it was chosen, so the upload cannot read it.
        assertTrue(photo.delete());
        click(select, R.id.select_pic_tv_upload);
        assertEquals("上传失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertTrue(view(select, R.id.select_pic_tv_upload).isEnabled());
        // The backend holds no records for the user afterwards.
        assertEquals("[]", api("GET", "/medical-records", null, token()));
    }

    // ------------------------------------------------------------------ helpers

    private static String token() {
        return SharedPrefUtil.getUserInfo().getToken();
    }

    /** Creates n records of two seeded pictures for the user; answers their ids, oldest first. */
    private static List<Integer> addRecords(String token, int n) {
        List<Integer> ids = new ArrayList<>();
        // Each POST creates one record from the two seeded picture keys with empty tags; ids are
        // collected in creation order.
        for (int i = 0; i < n; i++)
            ids.add(JSON.parseObject(api("POST", "/medical-record", new JSONObject()
                    .fluentPut("picKeys", List.of("banner-1.png", "banner-2.png")).fluentPut("tags", ""), token)).getInteger("id"));
        return ids;
    }

    /** Three recognised records, one for each recognition sample; answers id by category. */
    private static Map<String, Integer> recognised(String token) {
        Map<String, Integer> m = new HashMap<>();
        // Each of the three records is recognised and then keyed by the category the backend gives
        // it; a repeated category would keep the later id.
        for (int id : addRecords(token, 3)) {
            BackendServer.recognize(id);
            m.put(JSON.parseObject(api("GET", "/medical-records/" + id, null, token)).getString("category"), id);
        }
        return m;
    }

    private static File photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        // The image is a blank 40×30 PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The app opened on the 我的病历 tab. */
    private static MainActivity records() {
        MainActivity main = launch(MainActivity.class, null);
        ((RadioButton) view(main, R.id.main_rb_medical_records)).performClick();
        settle();
        return main;
    }

    private static PullToRefreshListView ptr(Activity a) {
        return ((PullToRefreshFrameListView) view(a, R.id.medical_records_frameListView)).getPullToRefreshListView();
    }

    private static ListView list(Activity a) {
        return ptr(a).getRefreshableView();
    }

    private static MedicalRecordsAdapter adapter(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        // With header or footer views the ListView wraps the adapter in a HeaderViewListAdapter;
        // unwrapping gives the records adapter, whose count leaves those views out.
        return (MedicalRecordsAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
    }

    /** Ids of the listed records, in list order. */
    private static List<Integer> shown(Activity a) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter(a).getCount(); i++) ids.add(((MedicalRecordsEntity) adapter(a).getItem(i)).getId());
        return ids;
    }

    /** Taps the list row of the record; answers the intent it started. */
    private static Intent openRow(MainActivity main, int id) {
        int pos = shown(main).indexOf(id);
        // The record's adapter position is also used as the child index, which matches only while
        // the list is scrolled to its top and the row is on screen.
        list(main).performItemClick(list(main).getChildAt(pos), pos, pos);
        // The intent is peeked so next() can still take it.
        return Shadows.shadowOf(main).peekNextStartedActivity();
    }

    /** Lets the next frames run (layout, scroll callbacks), then settles. */
    private static void layout() {
        // Advances the main looper by 100 ms so posted layout and scroll work runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(Activity a) {
        PullToRefreshListView p = ptr(a);
        long t = SystemClock.uptimeMillis();
        // Down at y = 100, then 20 moves from 150 to 1100 in steps of 50, then up at 1100: a
        // 1000-pixel drag from the top.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1100; y += 50) p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1100, 0));
        settle();
    }

    /** Opens the filter popup (it selects the current choices after 250 ms); answers its view. */
    private static View openFilter(MainActivity main) {
        click(main, R.id.medical_records_iv_filter);
        // 300 ms covers the popup's 250 ms delay before it selects the current choices.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        layout();
        return Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tap(View popup, int group, String text) {
        // Finds the chip in the group by its exact text and clicks it.
        withText(popup.findViewById(group), text).performClick();
    }

    private static void confirm(View popup, int button) {
        popup.findViewById(button).performClick();
        settle();
    }

    private static View withText(View v, String text) {
        // Depth-first: returns the first TextView whose text equals the given text.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The detail row whose label is the text. */
    private static View row(MedicalRecordsDetailActivity detail, String label) {
        // The whole row is returned rather than the label, so its click reaches the row's own
        // listener.
        ViewGroup rows = view(detail, R.id.medical_detail_ll_others);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (withText(rows.getChildAt(i), label) != null) return rows.getChildAt(i);
        // A missing label fails the test and names the label.
        throw new AssertionError("no row " + label);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return (V) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Camera icon → picker (choose the photo, 完成) → the upload screen with it. */
    private SelectPicActivity pick(MainActivity main, File photo) {
        click(main, R.id.medical_records_iv_camera);
        // The request is kept before next() takes it off the queue, so the picker's result can be
        // delivered under it.
        Intent request = Shadows.shadowOf(main).peekNextStartedActivity();
        PhotoPickerActivity picker = next(main, PhotoPickerActivity.class);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Photo) grid.getAdapter().getItem(i)).getPath().equals(photo.getAbsolutePath())) grid.performItemClick(null, i, i);
        // The first Button in the picker's view tree is clicked to finish the choice.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result makes the main screen start the upload screen, whose intent carries
        // the chosen photo.
        deliver(main, request, picker);
        Intent upload = Shadows.shadowOf(main).peekNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), ((ArrayList<Photo>) upload.getSerializableExtra("selectPicPhotos")).get(0).getPath());
        uploadRequest = upload;
        return next(main, SelectPicActivity.class);
    }

    /** The intent that started the upload screen from the list. */
    private Intent uploadRequest;

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void deliver(Activity host, Intent request, Activity screen) {
        // Only a finishing screen has set its final result, so this is asserted before the result
        // is read.
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(host).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        settle();
    }
}
