/*
 * A FrameLayout that stacks a pull-to-refresh list under three full-size overlays: a loading
 * spinner with text, a tap-to-retry error panel and a configurable empty panel. show() makes
 * exactly one of the four visible, and each public state method ends by calling it, so the states
 * never overlap. The constructor starts in the loading state. Callers reach the inner list through
 * getPullToRefreshListView() and switch state when their request succeeds, fails or returns
 * nothing. The click handlers read their listener fields at click time, so the listeners may be
 * set at any point after construction.
 */
package com.mellaren.miaoyi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;

/**
 * 带“正在加载”、“网络无法连接”、“无数据”三种状态的PullToRefreshListView。
 * 一开始显示“正在加载”；stopLoading()之后才显示列表。出错或无数据时，列表正在进行的刷新一并结束。
 */
public class PullToRefreshFrameListView extends FrameLayout {
    /**
     * Added first in initUI, so the overlays added after it are drawn above it.
     */
    private PullToRefreshListView mPTRListView;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private LinearLayout ll_error;
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_noData;
    private Button btn_noData;

    /**
     * The fixed handlers built in initUI forward to these fields; while a field is null, taps on
     * that panel do nothing.
     */
    private OnClickListener loadingErrorClickListener = null;
    private OnClickListener dealNoDataClickListener = null;

    public PullToRefreshFrameListView(Context context) {
        this(context, null);
    }

    public PullToRefreshFrameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initUI must run before startLoading, because show() touches all four containers.
        initUI(context);
        startLoading();
    }

    private void initUI(Context context) {
        mPTRListView = new PullToRefreshListView(context);
        addView(mPTRListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 正在加载
        ll_loading = newCenterLayout(context);
        ll_loading.addView(new ProgressBar(context));
        tv_loading = newText(context, "正在加载...");
        ll_loading.addView(tv_loading);

        // 加载失败，点击重新加载
        ll_error = newCenterLayout(context);
        ll_error.addView(newText(context, "网络无法连接，点击屏幕重新加载"));
        // The listener is on the whole error panel, which fills the frame, so a tap anywhere on it
        // retries.
        ll_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingErrorClickListener != null) {
                    loadingErrorClickListener.onClick(v);
                }
            }
        });

        // 无数据
        ll_noData = newCenterLayout(context);
        iv_noData = new ImageView(context);
        ll_noData.addView(iv_noData);
        tv_noData = newText(context, "");
        ll_noData.addView(tv_noData);
        btn_noData = new Button(context);
        btn_noData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dealNoDataClickListener != null) {
                    dealNoDataClickListener.onClick(v);
                }
            }
        });
        ll_noData.addView(btn_noData);
    }

    /**
     * Each overlay is attached to this frame at full size as it is built, so it covers the list
     * whenever it is visible.
     */
    private LinearLayout newCenterLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = dp(20);
        layout.setPadding(pad, pad, pad, pad);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    private TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(10), 0, dp(10));
        return tv;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 1.75, dp(10) is 17.5 + 0.5 = 18.0, which
        // truncates to 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Compares by reference, so passing a view that is not one of the four hides all of them.
     */
    private void show(View shown) {
        mPTRListView.setVisibility(shown == mPTRListView ? VISIBLE : GONE);
        ll_loading.setVisibility(shown == ll_loading ? VISIBLE : GONE);
        ll_error.setVisibility(shown == ll_error ? VISIBLE : GONE);
        ll_noData.setVisibility(shown == ll_noData ? VISIBLE : GONE);
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return mPTRListView;
    }

    /**
     * 显示“正在加载”
     */
    public void startLoading() {
        show(ll_loading);
    }

    /**
     * 显示“正在加载”，提示文字为text（空串时只显示进度圈）
     */
    public void showLoadingText(String text) {
        tv_loading.setText(text);
        // The label's visibility set here is kept until the next showLoadingText call;
        // startLoading does not change it.
        tv_loading.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        show(ll_loading);
    }

    /**
     * 停止加载，显示列表
     */
    public void stopLoading() {
        show(mPTRListView);
    }

    /**
     * 加载失败，显示“网络无法连接”，点击时回调setLoadingErrorClickListener设置的监听
     */
    public void setErrorWhenLoading() {
        // The list's refresh is completed before the list is hidden behind the error panel.
        endRefreshing();
        show(ll_error);
    }

    /**
     * 显示无数据
     *
     * @param showImg     是否显示图片
     * @param drawableRes 图片资源
     * @param text        提示文字
     * @param showBtn     是否显示按钮
     * @param btnText     按钮文字，按钮点击回调setDealNoDataClickListener设置的监听
     */
    public void setNoData(boolean showImg, int drawableRes, String text, boolean showBtn, String btnText) {
        endRefreshing();
        // A resource id of 0 hides the image even when showImg is true.
        if (showImg && drawableRes != 0) {
            iv_noData.setImageResource(drawableRes);
            iv_noData.setVisibility(VISIBLE);
        } else {
            iv_noData.setVisibility(GONE);
        }
        tv_noData.setText(text);
        // The button text is set even when the button is hidden.
        btn_noData.setText(btnText);
        btn_noData.setVisibility(showBtn ? VISIBLE : GONE);
        show(ll_noData);
    }

    /**
     * Marks both the pull-down and the pull-up refresh complete on the inner list, so neither
     * direction is left pending.
     */
    private void endRefreshing() {
        mPTRListView.onPullDownRefreshComplete();
        mPTRListView.onPullUpRefreshComplete();
    }

    public void setLoadingErrorClickListener(OnClickListener listener) {
        loadingErrorClickListener = listener;
    }

    public void setDealNoDataClickListener(OnClickListener listener) {
        dealNoDataClickListener = listener;
    }
}
