/*
 * Maps a list of headed groups onto SectionedBaseAdapter: each group is one section, its
 * getListItem list gives the rows, and its getHeaderName gives the section title. getItemView
 * picks the row look by the item's runtime type and borrows the matching single-row adapter to
 * build it, while getSectionHeaderView reuses the baike header layout with its image and more
 * views hidden.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.SearchDeptEntity;
import com.mellaren.miaoyi.model.SearchHeaderListEntity;
import com.mellaren.miaoyi.model.SearchSicknessEntity;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.SectionedBaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 搜索结果的分组列表（疾病、医院、科室）。每组一个标题，行按条目的类型显示，
 * 和各分类列表（SearchSicknessAdapter、SearchHospitalAdapter、SearchDeptAdapter）的行相同。
 */
public class SearchResultHeaderListViewAdapter extends SectionedBaseAdapter {
    private Context mContext;
    private List<SearchHeaderListEntity> listSearchHeader;

    public SearchResultHeaderListViewAdapter(Context mContext, List<SearchHeaderListEntity> listSearchHeader) {
        this.mContext = mContext;
        this.listSearchHeader = listSearchHeader;
    }

    @Override
    public Object getItem(int section, int position) {
        return listSearchHeader.get(section).getListItem().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the position within its section, so rows in different sections share ids.
        return position;
    }

    @Override
    public int getSectionCount() {
        return listSearchHeader.size();
    }

    @Override
    public int getCountForSection(int section) {
        return listSearchHeader.get(section).getListItem().size();
    }

    /**
     * Each call makes a new row: the three kinds use different layouts, so a recycled row may be of
     * another kind.
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        Object item = getItem(section, position);
        // Sickness is checked first, then hospital; every other item falls through to the
        // department branch.
        if (item instanceof SearchSicknessEntity) {
            // A new adapter over a one-item list is made per row, and null is passed as
            // convertView so it always inflates; position 0 is that single item.
            return new SearchSicknessAdapter(mContext, Collections.singletonList((SearchSicknessEntity) item)).getView(0, null, parent);
        } else if (item instanceof HospitalEntity) {
            return new SearchHospitalAdapter(mContext, Collections.singletonList((HospitalEntity) item)).getView(0, null, parent);
        }
        // Any item that is neither a sickness nor a hospital is cast to SearchDeptEntity, so every
        // group's items must be one of these three types or the cast throws ClassCastException.
        return new SearchDeptAdapter(mContext, Collections.singletonList((SearchDeptEntity) item)).getView(0, null, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Hiding the image and more views only at inflation is enough, because a recycled
            // header was made here and already has them gone.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_header_listview_header, null);
            convertView.findViewById(R.id.baike_search_header_img).setVisibility(View.GONE);
            convertView.findViewById(R.id.baike_search_header_more).setVisibility(View.GONE);
        }
        convertView.setClickable(false);
        ((TextView) convertView.findViewById(R.id.baike_search_header_name)).setText(listSearchHeader.get(section).getHeaderName());
        return convertView;
    }
}
