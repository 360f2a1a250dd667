/*
 * Flattens a list of sections into the rows a ListView shows: each section gives one header row
 * followed by its items. Subclasses supply counts, items and views by section and index within the
 * section. getView and the other flat methods convert a position with getSectionForPosition and
 * getPositionInSectionForPosition, which walk the sections from the start on every call. An index
 * of -1 marks a header row, and the flat methods test for it to choose between header and item.
 */
package com.mellaren.miaoyi.ui.widget.pinnedheaderlistView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的Adapter：每个分组先是一行分组标题，后面跟着该分组的条目。
 * 子类只按(分组, 组内位置)提供数据和View，列表的平铺位置在这里换算。
 * 位置每次都从各分组的数量重新算出，不做缓存，所以数据改变后notifyDataSetChanged即可。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * 所有分组标题和条目的总行数
     */
    @Override
    public int getCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // Each section adds one row for its header: counts [2, 0, 3] give 3 + 1 + 4 = 8 rows.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * 分组标题行返回null
     */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        // -1 also comes back for positions outside the range, which then return null as well.
        if (positionInSection < 0) {
            return null;
        }
        return getItem(section, positionInSection);
    }

    /**
     * 分组标题行返回-1
     */
    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection < 0) {
            return -1;
        }
        return getItemId(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    /**
     * 分组标题和条目用不同的View类型，回收的标题View只会再交给getSectionHeaderView。
     */
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions also report the header type, because their index is -1.
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 该平铺位置是否是某个分组的标题行
     */
    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /**
     * 平铺位置所在的分组；超出范围时返回最后一个分组之后的序号
     */
    public int getSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // sectionEnd is one past the section's last item: with counts [2, 0, 3], section 0
            // spans rows 0-2, section 1 is just the header at 3, and section 2 spans rows 4-7.
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                return section;
            }
            sectionStart = sectionEnd;
        }
        return sectionCount;
    }

    /**
     * 平铺位置在其分组内的序号；标题行（或超出范围）返回-1
     */
    public int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                // Subtracts one for the header row: in that example, position 5 gives 5 - 4 - 1 =
                // 0, the first item of section 2, while position 4 gives -1.
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        return -1;
    }
}
