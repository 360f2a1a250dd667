/*
 * Picks a share target and hands one title, text and link to ShareAction. goToShareActivity packs
 * the three values as extras, and loadData reads them in onCreate after the buttons are wired.
 * Each platform button shares once and then closes the screen; cancel closes it without sharing.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.service.WebService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享：选择平台后把标题、描述和链接交给友盟分享。
 * 不带"title"/"description"/"url"时（我的、设置里的"分享应用"）分享应用本身。
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private String title;
    private String description;
    private String url;

    /**
     * Null arguments are stored as null extras, which loadData treats as empty; passing three
     * nulls falls back to sharing the app.
     */
    public static void goToShareActivity(Context context, String title, String description, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initUI();
        loadData();
    }

    private void initUI() {
        findViewById(R.id.share_btn_weixin).setOnClickListener(this);
        findViewById(R.id.share_btn_weixin_circle).setOnClickListener(this);
        findViewById(R.id.share_btn_qq).setOnClickListener(this);
        findViewById(R.id.share_btn_sina).setOnClickListener(this);
        findViewById(R.id.share_btn_sms).setOnClickListener(this);
        findViewById(R.id.share_btn_cancel).setOnClickListener(this);
    }

    private void loadData() {
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        url = getIntent().getStringExtra("url");
        // 没有指定分享内容时分享应用本身
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description) && TextUtils.isEmpty(url)) {
            title = getString(R.string.app_name);
            description = getString(R.string.share_app_description);
            // WebService.ABOUT is the link shared for the app.
            url = WebService.ABOUT;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_btn_weixin_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_btn_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_btn_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.share_btn_sms:
                share(SHARE_MEDIA.SMS);
                break;
            case R.id.share_btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void share(SHARE_MEDIA platform) {
        // One ShareAction is built per tap, with the chosen platform and the fields loaded in
        // loadData.
        new ShareAction(this).setPlatform(platform)
                .withTitle(title)
                .withText(description)
                .withTargetUrl(url)
                .share();
        // The screen closes as soon as share() returns, without waiting for the share to finish.
        finish();
    }
}
