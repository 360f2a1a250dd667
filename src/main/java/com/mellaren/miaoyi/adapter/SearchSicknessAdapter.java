/*
 * Lists sickness search results in a ListView, one row per SearchSicknessEntity, showing its name
 * and level-two department name. Rows are recycled, with the two TextViews cached in a ViewHolder
 * stored as the view's tag.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.SearchSicknessEntity;

import java.util.List;

/**
 * 此adapter用于显示搜索返回的疾病信息
 */
public class SearchSicknessAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchSicknessEntity> listSickness;

    public SearchSicknessAdapter(Context mContext, List<SearchSicknessEntity> listSickness) {
        this.mContext = mContext;
        this.listSickness = listSickness;
    }

    @Override
    public int getCount() {
        return listSickness.size();
    }

    @Override
    public Object getItem(int position) {
        return listSickness.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On first use the layout is inflated and both lookups are cached. Recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_header_listview_item_sickness, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_sickness = (TextView) convertView.findViewById(R.id.headerlistview_item_tv_sickness);
            viewHolder.tv_sickDept = (TextView) convertView.findViewById(R.id.headerlistview_item_tv_sickDept);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both text fields are set on every call, so a recycled row shows only the current
        // entity's name and department.
        SearchSicknessEntity sicknessEntity = listSickness.get(position);
        viewHolder.tv_sickness.setText(sicknessEntity.getName());
        viewHolder.tv_sickDept.setText(sicknessEntity.getLv2DepName());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_sickness;
        TextView tv_sickDept;
    }
}
