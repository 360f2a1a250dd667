/*
 * Backs a grid whose cell count is the list size: getView inflates item_common_dept only when no
 * recycled view is offered, keeps its TextView in a ViewHolder set as the view's tag, and on every
 * call writes the entry's getLv2 name into it.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.AllDeptType2Entity;

import java.util.List;

/**
 * 常用科室的网格，每格显示一个二级科室名称，顺序即列表的顺序。
 * 列表按引用保存，调用方重新填充后notifyDataSetChanged即可。
 */
public class CommonDeptAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null, since getCount calls size on it; it is read live on every getCount and
     * getView call.
     */
    private List<AllDeptType2Entity.SecondDeptEntity> listCommonDept;

    public CommonDeptAdapter(Context mContext, List<AllDeptType2Entity.SecondDeptEntity> listCommonDept) {
        this.mContext = mContext;
        this.listCommonDept = listCommonDept;
    }

    @Override
    public int getCount() {
        return listCommonDept.size();
    }

    @Override
    public Object getItem(int position) {
        return listCommonDept.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the row's place in the list, not the
        // department's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_dept, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_dept = (TextView) convertView.findViewById(R.id.common_dept_tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_dept.setText(listCommonDept.get(position).getLv2());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_dept; //科室名称
    }
}
