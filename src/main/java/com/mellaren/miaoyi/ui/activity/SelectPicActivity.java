/*
 * Upload runs as a chain of callbacks: an optional temporary token, then the upload token, then
 * uploadPic walking listPhotos by index, then postRecord. Each step starts only from the previous
 * step's onSuccess, and each uses an UploadHandler, so any failure ends the chain in uploadFail.
 * picKeys is the state the chain shares; tv_upload stays disabled while a chain runs, so a second
 * tap cannot start a parallel one.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.PhotoAdapter;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传所选图片，生成病历
 * <p>Shows the photos picked in the photo picker ("selectPicPhotos"); the add tile opens the picker
 * again. 上传 gets an upload token, uploads each photo to the image host the token answer names,
 * then creates one record from the keys (postUploadImg) and closes with RESULT_OK. A logged-out
 * user without a temporary token gets one first, so the record belongs to that temporary user.
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener, PhotoAdapter.OnAddPicClickListener {
    /**
     * Request code for the picker opened from the add tile; onActivityResult ignores results that
     * carry any other code.
     */
    public static final int REQUESTCODE_ADDPIC = 10241;

    private TextView tv_upload;
    private LinearLayout ll_loading;
    private PhotoAdapter photoAdapter;
    private ArrayList<Photo> listPhotos;
    /** 已上传图片的key，按图片顺序 */
    private ArrayList<String> picKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        // This list is the one the adapter shows and the upload reads, so photos appended later
        // appear in the grid and are uploaded.
        listPhotos = (ArrayList<Photo>) getIntent().getSerializableExtra("selectPicPhotos");

        findViewById(R.id.img_back).setOnClickListener(this);
        tv_upload = (TextView) findViewById(R.id.select_pic_tv_upload);
        tv_upload.setOnClickListener(this);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.select_pic_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter gets android's ic_input_add drawable and this activity as its add-pic
        // listener.
        photoAdapter = new PhotoAdapter(this, listPhotos, android.R.drawable.ic_input_add, this);
        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.select_pic_tv_upload:
                upload();
                break;
        }
    }

    @Override
    public void onAddPicClicked(View view, int position) {
        // Only the add tile (after the last photo) reacts.
        if (position == listPhotos.size()) {
            startActivityForResult(new PhotoPickerIntent(this), REQUESTCODE_ADDPIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_ADDPIC && resultCode == RESULT_OK && data != null) {
            // The new photos are appended, up to 9 in all.
            for (Photo photo : (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS")) {
                // Extra photos are dropped without notice: with 7 shown and 4 picked, the first 2
                // are appended and the other 2 ignored.
                if (listPhotos.size() < 9)
                    listPhotos.add(photo);
            }
            // The grid is redrawn once, after all appends.
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void upload() {
        if (!CommonUtil.checkNetState(this)) {
            ToastUtil.showNetworkError(this);
            return;
        }
        // The button is disabled before any request, so only uploadFail or finishing the screen
        // leaves it usable again.
        tv_upload.setEnabled(false);
        ll_loading.setVisibility(View.VISIBLE);
        // Keys from an earlier failed attempt are dropped, so a retry starts again at photo 0 and
        // posts no stale or duplicate keys.
        picKeys.clear();
        // The temporary token is fetched only when there is neither a login token nor a saved
        // temporary token; otherwise the chain starts at the upload token.
        if (SharedPrefUtil.isTokenEmpty() && SharedPrefUtil.isTempTokenEmpty()) {
            // 未登录：先获取临时token，病历归属临时用户
            WebService.getInstance().getTempToken(new UploadHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The whole response is saved under TEMP_TOKEN before getUploadToken is
                    // called, so the value is stored when the next request is made.
                    SharedPrefUtil.saveJsonData(SharedPrefUtil.TEMP_TOKEN, response.toString());
                    getUploadToken();
                }
            });
        } else {
            getUploadToken();
        }
    }

    private void getUploadToken() {
        WebService.getInstance().getQiNiuToken(new UploadHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The token and the target URL come from the same answer, and the per-photo chain
                // starts at index 0.
                uploadPic(0, response.optString("uptoken"), response.optString("uploadUrl"));
            }
        });
    }

    /**
     * Uploads the photo at index (multipart: token and file), then the next one; after the last
     * one the record is created.
     */
    private void uploadPic(final int index, final String upToken, final String uploadUrl) {
        // End of the recursion: once index passes the last photo, picKeys holds one key per photo.
        // With no photos at all, the record is posted at once with an empty key array.
        if (index >= listPhotos.size()) {
            postRecord();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", upToken);
        try {
            // RequestParams.put throws FileNotFoundException when the file is missing; the chain
            // then stops without sending anything and the user can retry.
            params.put("file", new File(listPhotos.get(index).getPath()));
        } catch (FileNotFoundException e) {
            LogUtils.e("uploadPicFail", listPhotos.get(index).getPath(), e);
            uploadFail();
            return;
        }
        // A separate AsyncHttpClient posts straight to uploadUrl. Each post starts only after the
        // previous one succeeded, so the keys line up with the photo order.
        new AsyncHttpClient().post(uploadUrl, params, new UploadHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The key from the host's answer is what postRecord sends for this photo.
                picKeys.add(response.optString("key"));
                uploadPic(index + 1, upToken, uploadUrl);
            }
        });
    }

    private void postRecord() {
        // The keys are sent as an array in photo order; three uploaded photos give a three-element
        // array.
        WebService.getInstance().postUploadImg(this, picKeys.toArray(new String[picKeys.size()]), new UploadHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ll_loading.setVisibility(View.GONE);
                ToastUtil.showNormalToast(SelectPicActivity.this, "上传成功");
                // RESULT_OK lets the caller know a record was created.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * picKeys is left as it is here; the next tap on 上传 clears it in upload().
     */
    private void uploadFail() {
        ll_loading.setVisibility(View.GONE);
        tv_upload.setEnabled(true);
        ToastUtil.showNormalToast(this, "上传失败，请稍后重试");
    }

    /** Any failure of a step ends the upload; the user can tap 上传 again. */
    private abstract class UploadHandler extends JsonHttpResponseHandler {
        /**
         * Both onFailure overloads are overridden because the library calls the JSON one when the
         * error body parses as JSON and the String one otherwise. Subclasses supply only
         * onSuccess.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            LogUtils.logJSONObject(statusCode, errorResponse);
            uploadFail();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtils.logJSONString(statusCode, responseString);
            uploadFail();
        }
    }
}
