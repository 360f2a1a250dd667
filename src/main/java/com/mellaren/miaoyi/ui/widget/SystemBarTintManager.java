/*
 * Colours the status bar by adding a plain View, as tall as the status bar, at the top of the
 * window's decor view and setting its background. The translucent-status flag is read once, in the
 * constructor. If the flag is not set, no view is created and both setters do nothing. The view
 * starts hidden, so callers enable it and give it a colour after construction.
 */
package com.mellaren.miaoyi.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口设置了FLAG_TRANSLUCENT_STATUS后，在DecorView顶部放一个状态栏高度的View，
 * 用它的背景色作为状态栏的颜色。须在addFlags(FLAG_TRANSLUCENT_STATUS)之后创建；
 * 窗口不是半透明状态栏时什么也不做。
 */
public class SystemBarTintManager {

    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        int flags = win.getAttributes().flags;
        // The flag is read only here, so adding it to the window later has no effect on this
        // instance.
        mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (mStatusBarAvailable) {
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            mStatusBarTintView.setVisibility(View.GONE);
            decorViewGroup.addView(mStatusBarTintView);
        }
    }

    /**
     * 显示或隐藏状态栏的着色View（默认隐藏）
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        // The check is needed because the tint view is null when the flag was absent.
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 状态栏的颜色，如0xFF000000
     */
    public void setStatusBarTintColor(int color) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    private static int getStatusBarHeight(Resources res) {
        // Looks up the platform's status_bar_height dimension; if it is not found, the tint view
        // gets a height of 0.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
