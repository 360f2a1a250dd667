/*
 * Supplies the second-level department column, one row per MyHospitalDeptItemEntity with its
 * level-two name, doctor count and an optional earliest-date line. The whole list is replaced
 * through updateListView, which pairs the new reference with notifyDataSetChanged so rows redraw
 * from the new data at once. Count, item and view lookups all read whichever list is current.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MyHospitalDeptItemEntity;
import com.mellaren.miaoyi.utils.CommonUtil;

import java.util.List;

/**
 * 科室的二级列表adapter
 * 
 * 
 */
public class HospitalDeptRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyHospitalDeptItemEntity> listHospitalDeptItem;

    public HospitalDeptRightAdapter(Context mContext, List<MyHospitalDeptItemEntity> listHospitalDeptItem) {
        this.mContext = mContext;
        this.listHospitalDeptItem = listHospitalDeptItem;
    }

    /**
     * Keeps the caller's list reference rather than copying its elements, so later edits the
     * caller makes to newList are seen here on the next redraw.
     */
    public void updateListView(List<MyHospitalDeptItemEntity> newList) {
        this.listHospitalDeptItem = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listHospitalDeptItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listHospitalDeptItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_dept_subcategory, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_subcategory = (TextView) convertView.findViewById(R.id.tv_deptName);
            viewHolder.tv_doctorNum = (TextView) convertView.findViewById(R.id.tv_doctorNum);
            viewHolder.tv_recentDate = (TextView) convertView.findViewById(R.id.tv_recentDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        MyHospitalDeptItemEntity deptItemEntity = listHospitalDeptItem.get(position);

        viewHolder.tv_subcategory.setText(deptItemEntity.getLv2Name());
        viewHolder.tv_doctorNum.setText(deptItemEntity.getDoctorNum());
        
        // TextUtils.isEmpty treats both null and an empty string as missing, and the date line is
        // then removed from the layout with GONE. The VISIBLE branch must restore it, because a
        // recycled row may have been hidden for an earlier department.
        if(TextUtils.isEmpty(deptItemEntity.getEarliestSourceDate())){
            viewHolder.tv_recentDate.setVisibility(View.GONE);
        } else {
            viewHolder.tv_recentDate.setVisibility(View.VISIBLE);
            // The raw date string is reformatted by CommonUtil.formatMsgTime with the month-day
            // pattern and placed after the 最近挂号时间 label.
            viewHolder.tv_recentDate.setText("最近挂号时间:"+CommonUtil.formatMsgTime(deptItemEntity.getEarliestSourceDate(), CommonUtil.dateForMD));
        }
        return convertView;
    }

    /**
     * 
     * View控件集合, 每个view均不可设置为可获取焦点，即setFocusable(false),否则item的点击事件失效
     * 
     * 
     */
    static class ViewHolder {
        TextView tv_subcategory;
        TextView tv_doctorNum;
        TextView tv_recentDate;
    }

}
