package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng share's ShareAction (outside code, not served by any registry). Umeng's share
 * service and the platforms' SDKs are not here: share() hands the content on to the system as an
 * ACTION_SEND Intent (subject = title, text = text and link), naming the platform in the extra
 * "platform".
 */
public class ShareAction {
    public static final String EXTRA_PLATFORM = "platform";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? targetUrl : targetUrl == null ? text : text + " " + targetUrl);
        intent.putExtra(EXTRA_PLATFORM, platform == null ? null : platform.name());
        activity.startActivity(intent);
    }
}
