/*
 * A ListView that draws the header of the current section over its top rows, using a
 * SectionedBaseAdapter to look up sections. It registers itself as its own scroll listener and
 * forwards events to any listener a caller sets. On each scroll it rebinds and measures the pinned
 * header, finds that section's header row, and works out how far the next header pushes the pinned
 * one up. dispatchDraw paints the pinned header after the rows, and dispatchTouchEvent turns a tap
 * on it into an item click on that section's header row.
 */
package com.mellaren.miaoyi.ui.widget.pinnedheaderlistView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：配合SectionedBaseAdapter使用，滚动时当前分组的标题固定在列表顶部，
 * 下一个分组的标题到达时把它推上去。setPinHeaders(false)时只是普通的分组列表。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The caller's listener; the listener registered on the list itself is this view, set in each
     * constructor.
     */
    private OnScrollListener mOnScrollListener;
    private SectionedBaseAdapter mAdapter;
    /**
     * 当前固定在顶部的分组标题，null表示不画
     */
    private View mCurrentHeader;
    /**
     * 固定标题对应的分组标题行在adapter中的位置
     */
    private int mCurrentHeaderPosition;
    /**
     * 固定标题被下一个标题推上去的距离（<=0）
     */
    private int mHeaderOffset;
    private boolean mShouldPin = true;
    /**
     * 按下的位置在固定标题上，且还没有移动成滑动
     */
    private boolean mHeaderTouched;
    private float mDownX;
    private float mDownY;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Calls super because the overridden setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * 是否把当前分组的标题固定在顶部，默认固定
     */
    public void setPinHeaders(boolean shouldPin) {
        mShouldPin = shouldPin;
        if (!shouldPin) {
            // Dropping the header stops it being drawn right away; when pinning is turned back on,
            // a header appears only after the next scroll.
            mCurrentHeader = null;
        }
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old header view was built by the previous adapter, so it is not passed to the new
        // one as a convertView.
        mCurrentHeader = null;
        // Any other adapter type leaves mAdapter null, which makes updatePinnedHeader clear the
        // header on every scroll.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updatePinnedHeader(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
        int headerViewsCount = getHeaderViewsCount();
        // Converts the list position to an adapter position by removing the list's own header
        // views, which come before the adapter rows.
        int firstPosition = firstVisibleItem - headerViewsCount;
        // 列表自己的HeaderView还在顶部、或者已滚到FooterView时不固定标题
        if (!mShouldPin || mAdapter == null || visibleItemCount == 0
                || firstPosition < 0 || firstPosition >= mAdapter.getCount()) {
            mCurrentHeader = null;
            mHeaderOffset = 0;
            invalidate();
            return;
        }

        int section = mAdapter.getSectionForPosition(firstPosition);
        // 每次都重新绑定，分组改变或数据刷新后标题随之更新；旧的标题View作为convertView复用
        mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
        measureHeader(mCurrentHeader);
        mCurrentHeaderPosition = firstPosition;
        // Walks back to the header row of the first visible section. The walk ends because each
        // section begins with its header: with counts [2, 3], first position 4 stops at row 3.
        while (!mAdapter.isSectionHeader(mCurrentHeaderPosition)) {
            mCurrentHeaderPosition--;
        }

        // 下一个分组的标题进入固定标题的范围时，把固定标题往上推
        mHeaderOffset = 0;
        int pinnedHeight = mCurrentHeader.getMeasuredHeight();
        // Scans the visible rows below the top one for the next section header.
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstPosition + i;
            if (position >= mAdapter.getCount()) {
                break;
            }
            if (mAdapter.isSectionHeader(position)) {
                // Child index i is the visible row firstVisibleItem + i, which is the same row as
                // position.
                View child = getChildAt(i);
                if (child != null) {
                    int top = child.getTop();
                    // With a 40px pinned header and the next header's top at 25px, the offset is
                    // 25 - 40 = -15, so the pinned header is drawn 15px higher and rests on the
                    // next header.
                    if (top < pinnedHeight) {
                        mHeaderOffset = top - pinnedHeight;
                    }
                }
                // Only the first header below the top row can push the pinned one, so the scan
                // stops there.
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            // 标题View多是inflate(id, null)得到的，没有LayoutParams；再次绑定时TextView会读取它
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
        }
        // The header is measured to the list's inner width, matching dispatchDraw, which shifts it
        // right by the left padding; max(…, 0) covers a list that has not been laid out yet.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int heightSpec;
        // A fixed height in the LayoutParams is honoured exactly; otherwise the header is measured
        // at its own natural height.
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(widthSpec, heightSpec);
        // Laid out at the origin because it is never attached to the list; dispatchDraw places it
        // by translating the canvas instead.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the pinned header paints over them.
        super.dispatchDraw(canvas);
        if (mShouldPin && mCurrentHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            // The clip keeps the header from drawing outside its measured bounds after it has been
            // shifted up.
            canvas.clipRect(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 固定标题盖住了它下面的行：在固定标题上的点击当作点击该分组的标题（回调onSectionClick），
     * 不再交给下面的行；在固定标题上开始的滑动照常滚动列表。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pinned header covers y from mHeaderOffset to mHeaderOffset + height: with
                // offset -15 and height 40, only touches above y = 25 count.
                mHeaderTouched = mShouldPin && mCurrentHeader != null
                        && ev.getY() < mHeaderOffset + mCurrentHeader.getMeasuredHeight();
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves past the touch slop on either axis, the gesture is a
                // scroll and the header tap is abandoned.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - mDownX) > touchSlop || Math.abs(ev.getY() - mDownY) > touchSlop) {
                    mHeaderTouched = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderTouched && mCurrentHeader != null) {
                    mHeaderTouched = false;
                    // A copy of the up event, turned into CANCEL, ends the press on the row under
                    // the header without clicking that row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // The list's header views are added back because the click listener subtracts
                    // them again; the id is the adapter's id for a header row, which is -1.
                    performItemClick(mCurrentHeader, mCurrentHeaderPosition + getHeaderViewsCount(),
                            mAdapter.getItemId(mCurrentHeaderPosition));
                    // Returning true keeps the original up event from reaching the list.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHeaderTouched = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 请使用PinnedHeaderListView.OnItemClickListener，点击会换算成分组和组内位置
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Passes straight through; a plain AdapterView listener is also accepted and gets flat
        // positions.
        super.setOnItemClickListener(listener);
    }

    /**
     * 分组列表的点击：条目点击回调onItemClick(分组, 组内位置)，分组标题点击回调onSectionClick。
     * 列表自己的HeaderView/FooterView被点击时不回调。
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            // Undoes the wrapping ListView adds when it has header or footer views, turning the
            // raw position into an adapter position.
            ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
            int position = rawPosition;
            if (adapter instanceof HeaderViewListAdapter) {
                position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (!(adapter instanceof SectionedBaseAdapter)) {
                return;
            }
            SectionedBaseAdapter sectionedAdapter = (SectionedBaseAdapter) adapter;
            // Rows of the list's own header and footer views fall outside the adapter range and
            // are ignored here.
            if (position < 0 || position >= sectionedAdapter.getCount()) {
                return;
            }
            int section = sectionedAdapter.getSectionForPosition(position);
            if (sectionedAdapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section,
                        sectionedAdapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
