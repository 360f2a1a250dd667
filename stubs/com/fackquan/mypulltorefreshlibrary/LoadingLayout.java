package com.fackquan.mypulltorefreshlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Part of the stand-in for the pull-to-refresh library com.fackquan.mypulltorefreshlibrary (outside
 * code, not served by any registry): the header or footer that tells the refresh state, with an
 * optional "last updated" line. Its views are built in code.
 */
public class LoadingLayout extends FrameLayout {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
    }

    private final boolean mIsHeader;
    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final TextView mHint;
    private final TextView mLabel;
    private State mState = State.RESET;

    LoadingLayout(Context context, boolean isHeader) {
        super(context);
        mIsHeader = isHeader;
        int pad = dp(8);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        mContent.setPadding(pad, pad, pad, pad);
        mContent.setMinimumHeight(dp(50));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mContent.addView(mProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHint = new TextView(context);
        mHint.setTextColor(Color.GRAY);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.GRAY);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setVisibility(GONE);
        texts.addView(mHint);
        texts.addView(mLabel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        mContent.addView(texts, lp);
        // A header is revealed from its bottom edge as it is pulled down, a footer from its top edge.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                isHeader ? Gravity.BOTTOM : Gravity.TOP));
        setState(State.RESET);
    }

    /** 显示或隐藏这个加载布局 */
    public void show(boolean show) {
        mContent.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLabel.setText(TextUtils.isEmpty(label) ? "" : "最后更新：" + label);
        mLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        mProgress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case PULL_TO_REFRESH:
            case RESET:
                mHint.setText(mIsHeader ? "下拉可以刷新" : "上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                mHint.setText(mIsHeader ? "松开后刷新" : "松开后加载");
                break;
            case REFRESHING:
                mHint.setText("正在加载...");
                break;
            case NO_MORE_DATA:
                mHint.setText("没有更多数据了");
                break;
        }
    }

    /** Height of the layout when fully shown, in pixels. */
    int getContentSize() {
        mContent.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
