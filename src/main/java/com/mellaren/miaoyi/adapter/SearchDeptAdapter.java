/*
 * Shows each department search result as a row of two texts, the second-level name from
 * getLv2DepName and the first-level name from getLv1DepName. A row is inflated from
 * item_search_dept only when no view is recycled, and both TextViews are kept in a holder tag.
 * SearchResultHeaderListViewAdapter also builds one-row instances of this class to draw its
 * department rows.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.SearchDeptEntity;

import java.util.List;

/**
 * 此adapter用于显示搜索（分诊）返回的科室：二级科室名，右侧为所属的一级科室。
 * 列表按引用保存，调用方重新填充后notifyDataSetChanged即可。
 */
public class SearchDeptAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchDeptEntity> listDept;

    public SearchDeptAdapter(Context mContext, List<SearchDeptEntity> listDept) {
        this.mContext = mContext;
        this.listDept = listDept;
    }

    @Override
    public int getCount() {
        return listDept.size();
    }

    @Override
    public Object getItem(int position) {
        return listDept.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_dept, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_lv2 = (TextView) convertView.findViewById(R.id.search_dept_tv_lv2);
            viewHolder.tv_lv1 = (TextView) convertView.findViewById(R.id.search_dept_tv_lv1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The entity is read once and both names are set on every call, so a recycled row never
        // keeps the previous department's text.
        SearchDeptEntity deptEntity = listDept.get(position);
        viewHolder.tv_lv2.setText(deptEntity.getLv2DepName());
        viewHolder.tv_lv1.setText(deptEntity.getLv1DepName());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_lv2; //二级科室
        TextView tv_lv1; //一级科室
    }
}
