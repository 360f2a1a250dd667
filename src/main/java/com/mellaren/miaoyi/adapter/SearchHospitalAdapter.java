/*
 * Shows each hospital search result as a row with the name and the level text followed by the
 * suffix 医院 ("hospital"). Rows are inflated from item_search_hospital only when nothing is
 * recycled, and the two TextViews are cached in a holder tag. SearchResultHeaderListViewAdapter
 * also uses one-row instances of this class for its hospital rows.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.HospitalEntity;

import java.util.List;

/**
 * 此adapter用于显示搜索返回的医院：医院名称和等级。
 * 搜索结果只带id、名称和等级，所以这里不显示地区和距离。
 */
public class SearchHospitalAdapter extends BaseAdapter {
    private Context mContext;
    private List<HospitalEntity> listHospital;

    public SearchHospitalAdapter(Context mContext, List<HospitalEntity> listHospital) {
        this.mContext = mContext;
        this.listHospital = listHospital;
    }

    @Override
    public int getCount() {
        return listHospital.size();
    }

    @Override
    public Object getItem(int position) {
        return listHospital.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_hospital, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.search_hospital_tv_name);
            viewHolder.tv_level = (TextView) convertView.findViewById(R.id.search_hospital_tv_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HospitalEntity hospitalEntity = listHospital.get(position);
        viewHolder.tv_name.setText(hospitalEntity.getName());
        // The suffix is joined by string concatenation, so for a level text of 三级甲等 the row shows
        // 三级甲等医院.
        viewHolder.tv_level.setText(hospitalEntity.getLevelString() + "医院");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name; //医院名称
        TextView tv_level; //医院等级
    }
}
