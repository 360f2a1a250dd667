/*
 * Base for every screen: the activity joins MyApplication's shared listActivity after
 * super.onCreate and leaves it before super.onDestroy. changeStatusBarColor runs inside onCreate,
 * so a subclass override runs before anything the subclass does after calling super.onCreate, such
 * as setContentView.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mellaren.miaoyi.MyApplication;

/**
 * 所有界面的基类：登记到 MyApplication.listActivity，供 backToMain/exitApp 关闭
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().listActivity.add(this);
        changeStatusBarColor();
    }

    /**
     * 状态栏颜色：默认不改，需要的界面覆盖
     */
    protected void changeStatusBarColor() {
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().listActivity.remove(this);
        super.onDestroy();
    }
}
