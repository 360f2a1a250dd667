/*
 * Lists doctors with name, hospital name, hospital level badge, second-level department and
 * whether a source is available, plus an optional distance row. All hospital details are reached
 * through each doctor's department. The constructor flag fixes whether distance is shown for the
 * adapter's whole life, so the same class serves lists with and without location.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DoctorEntity;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	private Context mContext;
	private List<DoctorEntity> listDoctor;
	/**
	 * When false, the distance block is hidden with GONE and takes no space in the row.
	 */
	private boolean isDistanceVisible;
	public DoctorAdapter(Context context, List<DoctorEntity> list, boolean isDistanceVisible) {
		this.mContext = context;
		this.listDoctor = list;
		this.isDistanceVisible = isDistanceVisible;
	}

	@Override
	public int getCount() {
		return listDoctor.size();
	}

	@Override
	public Object getItem(int position) {
		return listDoctor.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctor,null);
			viewHolder = new ViewHolder();
			viewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.doctor_img_avatar);
			viewHolder.tv_hospitalLevel = (TextView) convertView.findViewById(R.id.doctor_tv_hospital_level);
			viewHolder.tv_remainNumber = (TextView) convertView.findViewById(R.id.doctor_tv_isRemainNumber);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.doctor_tv_name);
			viewHolder.tv_hospitalName = (TextView) convertView.findViewById(R.id.doctor_tv_hospitalName);
			viewHolder.tv_category = (TextView) convertView.findViewById(R.id.doctor_tv_category);
			viewHolder.ll_distance = (LinearLayout) convertView.findViewById(R.id.doctor_ll_distance);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.doctor_tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(listDoctor.get(position).getName());
		// Each doctor needs a department that carries a hospital, since the name, level, colour
		// and distance are all read through them.
		viewHolder.tv_hospitalName.setText(listDoctor.get(position).getDepartment().getHospital().getName());
		viewHolder.tv_hospitalLevel.setText(listDoctor.get(position).getDepartment().getHospital().getLevelString());
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException on anything it cannot parse, so getLevelColor must return such
		// a string.
		viewHolder.tv_hospitalLevel.setBackgroundColor(Color.parseColor(listDoctor.get(position).getDepartment().getHospital().getLevelColor()));
		viewHolder.tv_remainNumber.setText(listDoctor.get(position).getHasSourceString());
		// Enabled only when isHasSource is true. The text is set separately from
		// getHasSourceString just above.
		viewHolder.tv_remainNumber.setEnabled(listDoctor.get(position).isHasSource());
		viewHolder.tv_category.setText(listDoctor.get(position).getDepartment().getRawLv2Name());
		// Visibility is set in both branches because a recycled row may come from the other state.
		if(isDistanceVisible) {
			viewHolder.ll_distance.setVisibility(View.VISIBLE);
			viewHolder.tv_distance.setText(listDoctor.get(position).getDepartment().getHospital().getDisString());
		} else {
			viewHolder.ll_distance.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView img_avatar;
		TextView tv_hospitalLevel;
		TextView tv_remainNumber;
		TextView tv_name;
		TextView tv_hospitalName;
		TextView tv_category;
		LinearLayout ll_distance;
		TextView tv_distance;
	}
}
