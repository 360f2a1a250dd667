/*
 * Supplies the first-level department column: each row shows a department's level-one name, and
 * exactly one index is treated as selected. The adapter keeps only that index, starting at 0 so
 * the first department is highlighted before any tap. Callers move it with selectPosition and read
 * it back with getSelectPosition, while getView compares it against each row position to choose
 * the look.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MyHospitalDeptsEntity;

import java.util.List;

/**
 * 
 * 科室的一级列表adapter
 * 
 * 
 */
public class HospitalDeptLeftAdapter extends BaseAdapter {

    private Context mContext;
    List<MyHospitalDeptsEntity> listAllDept;
    /**
     * Index of the highlighted row. It is not range-checked, so an index outside the list leaves
     * every row in the unselected style.
     */
    private int selectedPosition = 0; // 选中的位置

    public HospitalDeptLeftAdapter(Context mContext, List<MyHospitalDeptsEntity> listAllDept) {
        this.mContext = mContext;
        this.listAllDept = listAllDept;
    }

    @Override
    public int getCount() {
        return listAllDept.size();
    }

    @Override
    public Object getItem(int position) {
        return listAllDept.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_dept_category, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_leftImg = (TextView) convertView.findViewById(R.id.dept_category_leftimg);
            viewHolder.tv_category = (TextView) convertView.findViewById(R.id.dept_tv_category);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.tv_category.setText(listAllDept.get(position).getLv1Name());

        // Both branches set the background, the marker visibility and the text color, because a
        // recycled row may still carry the selected look. With selection 2, only row 2 gets the
        // white background, the visible marker and the system color.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tv_leftImg.setVisibility(View.VISIBLE);
            viewHolder.tv_category.setTextColor(mContext.getResources().getColor(R.color.system_color));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tv_leftImg.setVisibility(View.INVISIBLE);
            viewHolder.tv_category.setTextColor(mContext.getResources().getColor(R.color.textcolor_deep_bg));
        }
        return convertView;
    }

    // 选中某项
    public void selectPosition(int position) {
        // Only stores the index and does not notify the list, so the highlight moves once the
        // caller triggers a redraw such as notifyDataSetChanged.
        selectedPosition = position;

    }

    // 获取selectItem
    public int getSelectPosition() {
        return selectedPosition;
    }

    /**
     * 
     * View控件集合
     * 
     * 
     */
    static class ViewHolder {
        TextView tv_category;
        TextView tv_leftImg;
    }

}
