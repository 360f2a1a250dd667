/*
 * A GridView that measures itself tall enough to lay out all of its rows instead of scrolling, so
 * it can sit inside another scrolling list and show its full contents.
 */
package com.mellaren.miaoyi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ListView/ScrollView中的GridView：按全部内容的高度测量，自身不滚动。
 */
public class MyGridviewInListView extends GridView {

    public MyGridviewInListView(Context context) {
        super(context);
    }

    public MyGridviewInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridviewInListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST加上最大的高度，GridView会把所有行的高度都算进去
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds for size, so the
        // AT_MOST mode bits are left intact.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
