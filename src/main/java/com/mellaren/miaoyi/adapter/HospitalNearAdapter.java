/*
 * Binds nearby hospitals to list rows showing name, level and distance text, reading the
 * HospitalEntity list given at construction on each call. Rows are recycled through a tagged
 * ViewHolder. Each bind overwrites all three text views, so no row keeps text from the hospital it
 * showed before.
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
 * 
 * 医院的Adapter
 * 
 * 
 */
public class HospitalNearAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Package-private and read directly on each call, so changes to this list appear in the rows
     * requested after it changes.
     */
    List<HospitalEntity> listHospitalNear;

    public HospitalNearAdapter(Context mContext, List<HospitalEntity> listHospitalNear) {
        this.mContext = mContext;
        this.listHospitalNear = listHospitalNear;
    }

    @Override
    public int getCount() {
        return listHospitalNear.size();
    }

    @Override
    public Object getItem(int position) {
        return listHospitalNear.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated only when no recycled row is offered. The holder with the three looked-up
            // text views is then attached as the view's tag for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_near, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_hospitalName = (TextView) convertView.findViewById(R.id.near_tv_hospitalName);
            viewHolder.tv_hospitalLevel = (TextView) convertView.findViewById(R.id.near_tv_hospitalLevel);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.near_tv_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 医院名称
        viewHolder.tv_hospitalName.setText(listHospitalNear.get(position).getName());
        // 医院级别
        viewHolder.tv_hospitalLevel.setText(listHospitalNear.get(position).getLevelString() + "医院");
        // The distance comes preformatted from getDisString and is shown as is, with no label in
        // front.
        viewHolder.tv_distance.setText(listHospitalNear.get(position).getDisString());

        return convertView;
    }

    /**
     * 
     * View控件集合
     * 
     * 
     */
    static class ViewHolder {
        TextView tv_hospitalName;
        TextView tv_hospitalLevel;
        TextView tv_distance;
    }

}
