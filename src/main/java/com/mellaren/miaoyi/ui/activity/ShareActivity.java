package com.mellaren.miaoyi.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity {

    public static void goToShareActivity(Context context, String title, String description, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
