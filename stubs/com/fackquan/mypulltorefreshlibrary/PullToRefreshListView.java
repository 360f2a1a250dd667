package com.fackquan.mypulltorefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for com.fackquan.mypulltorefreshlibrary.PullToRefreshListView (outside code, not served
 * by any registry): a pull-to-refresh ListView. With scroll loading enabled the list gets a loading
 * footer, and scrolling so that the last row shows calls onPullUpToRefresh while there is more data
 * (setHasMoreData(false) stops it; onPullUpRefreshComplete allows it again).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {
    private ListView mListView;
    private LoadingLayout mLoadMoreFooterLayout;
    private int mLastFirstVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        mListView = new ListView(context);
        mListView.setOnScrollListener(this);
        return mListView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (mLoadMoreFooterLayout == null) {
                mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
            }
            if (mLoadMoreFooterLayout.getParent() == null) {
                mListView.addFooterView(mLoadMoreFooterLayout, null, false);
            }
            mLoadMoreFooterLayout.show(true);
        } else if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.show(false);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        if (isScrollLoadEnabled()) {
            return mLoadMoreFooterLayout;
        }
        return super.getFooterLoadingLayout();
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        if (mLoadMoreFooterLayout != null && !isPullLoading()) {
            mLoadMoreFooterLayout.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        }
    }

    private boolean hasMoreData() {
        return mLoadMoreFooterLayout == null || mLoadMoreFooterLayout.getState() != LoadingLayout.State.NO_MORE_DATA;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(LoadingLayout.State.RESET);
        }
    }

    @Override
    protected void onPullUpStateChanged(LoadingLayout.State state) {
        super.onPullUpStateChanged(state);
        if (isScrollLoadEnabled() && mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(state);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            checkScrollLoad(isLastRowVisible(mListView.getFirstVisiblePosition(), mListView.getChildCount()));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a real move of the list counts: a layout of a short list shows its last row
        // without any scrolling.
        boolean moved = firstVisibleItem != mLastFirstVisible;
        mLastFirstVisible = firstVisibleItem;
        if (moved) {
            checkScrollLoad(isLastRowVisible(firstVisibleItem, visibleItemCount));
        }
    }

    private void checkScrollLoad(boolean lastRowVisible) {
        if (isScrollLoadEnabled() && hasMoreData() && !isPullLoading() && lastRowVisible) {
            startLoading();
        }
    }

    /** Whether the last data row (not the loading footer) is on screen; false for an empty list. */
    private boolean isLastRowVisible(int firstVisible, int visibleCount) {
        ListAdapter adapter = mListView.getAdapter();
        int rows = adapter == null ? 0 : adapter.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        if (rows <= 0 || visibleCount <= 0) {
            return false;
        }
        return firstVisible + visibleCount - 1 >= mListView.getHeaderViewsCount() + rows - 1;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
            return true;
        }
        View last = mListView.getChildAt(mListView.getChildCount() - 1);
        return mListView.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
    }
}
