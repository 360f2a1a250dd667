/*
 * Expandable list whose "animated" expand and collapse calls map straight to expandGroup and
 * collapseGroup. Its adapter base makes getChildView and getChildrenCount final and routes them to
 * getRealChildView and getRealChildrenCount. Subclasses can therefore supply children only through
 * the Real methods.
 */
package com.mellaren.miaoyi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可展开列表：分组的展开/收起通过expandGroupWithAnimation/collapseGroupWithAnimation完成。
 * 这里展开和收起立即生效，不播放过渡动画。
 * Adapter须继承AnimatedExpandableListAdapter，用getRealChildView/getRealChildrenCount提供子项。
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 展开分组
     *
     * @return 分组此前是收起的、现在被展开了返回true
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        // The result is expandGroup's own, with nothing run before or after it.
        return expandGroup(groupPos);
    }

    /**
     * 收起分组
     *
     * @return 分组此前是展开的、现在被收起了返回true
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        // The result is collapseGroup's own, so it is false for a group that is already collapsed.
        return collapseGroup(groupPos);
    }

    /**
     * AnimatedExpandableListView的Adapter：子项的数量和View由getRealChildrenCount/getRealChildView提供。
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Made final so a subclass cannot bypass getRealChildView; all arguments, convertView
         * included, are passed on unchanged, so views can still be reused.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // The count comes straight from getRealChildrenCount, with no children added or
            // hidden.
            return getRealChildrenCount(groupPosition);
        }
    }
}
