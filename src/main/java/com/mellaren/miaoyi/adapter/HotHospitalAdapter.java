/*
 * Builds rows for a hot-hospital list. Each row loads the hospital image through the shared
 * ImageLoaderUtil instance with its bind options, and fills name, level, insurance type, district
 * and a distance line from one HospitalEntity. All six views are rewritten on every bind, so
 * recycled rows show only the current hospital.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 
 * 热门医院adapter
 * 
 * 
 */
public class HotHospitalAdapter extends BaseAdapter {

    private Context mContext;
    private List<HospitalEntity> listHospital;

    public HotHospitalAdapter(Context mContext, List<HospitalEntity> listHospital) {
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
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hot_hospital, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_hospital = (ImageView) convertView.findViewById(R.id.iv_hospital);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_hospitalName);
            viewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_hospitalLevel);
            // The insurance type text goes into the view with id tv_hospitalCategory.
            viewHolder.tv_insurance = (TextView) convertView.findViewById(R.id.tv_hospitalCategory);
            viewHolder.tv_district = (TextView) convertView.findViewById(R.id.tv_district);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Fetched once, so every field below comes from the same entity. The level string is
        // trimmed of surrounding whitespace, and getDistrict() must be non-null for the district
        // line.
        HospitalEntity hospital = listHospital.get(position);

        // 医院图片
        ImageLoaderUtil.getInstance(mContext).loadImage(hospital.getImageUrl(), viewHolder.iv_hospital,
                ImageLoaderUtil.optionsBind);
        // 医院名称
        viewHolder.tv_name.setText(hospital.getName());
        // 医院级别
        viewHolder.tv_level.setText(hospital.getLevelString().trim());
        // 医疗保险类型
        viewHolder.tv_insurance.setText(hospital.getInsuranceType());
        // 所在区县
        viewHolder.tv_district.setText(hospital.getDistrict().getName());
        // 距离
        if (hospital.getDistance() > 0) {
            // A positive distance is written after a colon label using getDisString. Zero or a
            // negative value falls to the other branch, which uses getFormatDistance with no
            // colon, so a distance of 0 never reaches getDisString.
            viewHolder.tv_distance.setText("距离:" + hospital.getDisString());
        } else {
            viewHolder.tv_distance.setText("距离" + hospital.getFormatDistance());
        }

        return convertView;
    }

    /**
     * 
     * View控件集合
     * 
     * 
     */
    static class ViewHolder {
        ImageView iv_hospital;
        TextView tv_name;
        TextView tv_level;
        TextView tv_insurance;
        TextView tv_district;
        TextView tv_distance;
    }

}
