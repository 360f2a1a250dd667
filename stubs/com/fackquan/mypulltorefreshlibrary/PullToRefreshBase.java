package com.fackquan.mypulltorefreshlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library com.fackquan.mypulltorefreshlibrary (outside code, not
 * served by any registry), written from the app's calls. A vertical layout: header, the refreshable
 * view, footer. Pulling down at the top past the header's height (when pull refresh is enabled)
 * starts a refresh and calls onPullDownToRefresh; pulling up at the bottom (when pull load is
 * enabled) calls onPullUpToRefresh. Each state lasts until the matching ...RefreshComplete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /** 下拉刷新 */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉加载更多 */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel of pull. */
    private static final float OFFSET_RATIO = 2.0f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private LoadingLayout.State mPullDownState = LoadingLayout.State.RESET;
    private LoadingLayout.State mPullUpState = LoadingLayout.State.RESET;

    private final int mTouchSlop;
    private float mLastY;
    /** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
    private int mDragMode = 0;
    private float mPull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 创建可以刷新的View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 是否已经到顶，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 是否已经到底，可以上拉 */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullDownState == LoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == LoadingLayout.State.REFRESHING;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
        mFooterLayout.setLastUpdatedLabel(label);
    }

    /** 已经没有更多数据时，上拉提示"没有更多数据了" */
    public void setHasMoreData(boolean hasMoreData) {
        if (!isPullLoading()) {
            mFooterLayout.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        }
    }

    /**
     * 开始刷新：delayMillis之后（在主线程）显示刷新头并回调onPullDownToRefresh。已经在刷新时不再回调。
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // smoothScroll is ignored in this stub: startRefreshing sets the header to its full height
        // in one step, unlike the library, which scrolls the header into view over a short
        // animation when smoothScroll is true.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    /** 下拉刷新结束 */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            mPullDownState = LoadingLayout.State.RESET;
            mHeaderLayout.setState(LoadingLayout.State.RESET);
            setSize(mHeaderLayout, 0);
        }
    }

    /** 上拉加载结束 */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = LoadingLayout.State.RESET;
            onPullUpStateChanged(LoadingLayout.State.RESET);
        }
    }

    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = LoadingLayout.State.REFRESHING;
        mHeaderLayout.setState(LoadingLayout.State.REFRESHING);
        setSize(mHeaderLayout, mHeaderLayout.getContentSize());
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        mPullUpState = LoadingLayout.State.REFRESHING;
        onPullUpStateChanged(LoadingLayout.State.REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    /** Shows a pull-up state change; with scroll loading the list footer shows it instead. */
    protected void onPullUpStateChanged(LoadingLayout.State state) {
        if (state == LoadingLayout.State.REFRESHING && !isScrollLoadEnabled()) {
            mFooterLayout.setState(state);
            setSize(mFooterLayout, mFooterLayout.getContentSize());
        } else if (state == LoadingLayout.State.RESET) {
            if (mFooterLayout.getState() != LoadingLayout.State.NO_MORE_DATA) {
                mFooterLayout.setState(state);
            }
            setSize(mFooterLayout, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mDragMode = 0;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragMode == 0) {
            checkDragStart(ev.getY());
        }
        return mDragMode != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragMode = 0;
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == 0 && !checkDragStart(ev.getY())) {
                    return true;
                }
                mPull = Math.max(0, mPull + (ev.getY() - mLastY) * mDragMode / OFFSET_RATIO);
                mLastY = ev.getY();
                LoadingLayout layout = mDragMode > 0 ? mHeaderLayout : mFooterLayout;
                setSize(layout, (int) mPull);
                if (layout.getState() != LoadingLayout.State.NO_MORE_DATA) {
                    layout.setState(mPull >= layout.getContentSize()
                            ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragMode != 0) {
                    release();
                }
                mDragMode = 0;
                return true;
        }
        return false;
    }

    private boolean checkDragStart(float y) {
        float dy = y - mLastY;
        if (Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mPullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown()) {
            mDragMode = 1;
        } else if (dy < 0 && mPullLoadEnabled && !isPullLoading() && isReadyForPullUp()) {
            mDragMode = -1;
        }
        if (mDragMode != 0) {
            mLastY = y;
            mPull = 0;
        }
        return mDragMode != 0;
    }

    private void release() {
        if (mDragMode > 0) {
            if (mHeaderLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                startRefreshing();
            } else {
                mHeaderLayout.setState(LoadingLayout.State.RESET);
                setSize(mHeaderLayout, 0);
            }
        } else {
            if (mFooterLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                startLoading();
            } else {
                if (mFooterLayout.getState() != LoadingLayout.State.NO_MORE_DATA) {
                    mFooterLayout.setState(LoadingLayout.State.RESET);
                }
                setSize(mFooterLayout, 0);
            }
        }
    }

    private static void setSize(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
