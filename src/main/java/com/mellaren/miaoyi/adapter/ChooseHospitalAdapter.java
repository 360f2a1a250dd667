/*
 * Binds a list of hospital entities to rows for choosing a hospital. Each row shows the name,
 * level, insurance type, district and distance. A ViewHolder is cached in each row's tag, so
 * recycled rows skip the findViewById lookups. The constructor stores the caller's list reference,
 * so later edits to it show once the list view is told to refresh.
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
import com.mellaren.miaoyi.model.HospitalEntity;

import java.util.List;

/**
 * 选择医院适配器
 */
public class ChooseHospitalAdapter extends BaseAdapter {
	private Context mContext;
	private List<HospitalEntity> listHospital;

	public ChooseHospitalAdapter(Context context, List<HospitalEntity> list) {
		this.mContext = context;
		this.listHospital = list;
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
		// The row id is just the position, so an id does not stay with a hospital when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			// Inflating with a null parent drops the layout parameters declared on the row's root
			// element.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_hospital,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.choose_hospital_tv_name);
			viewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			viewHolder.tv_insurance = (TextView) convertView.findViewById(R.id.tv_insurance);
			viewHolder.tv_district = (TextView) convertView.findViewById(R.id.tv_district);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HospitalEntity hospital = listHospital.get(position);
		viewHolder.tv_name.setText(hospital.getName());
		// The trimmed level string gets the Chinese word for hospital and three trailing spaces,
		// which act as a gap before the next field.
		viewHolder.tv_level.setText(hospital.getLevelString().trim() + "医院" +"   ");
		// A null or empty insurance type gives empty text, so no stray gap is left in its place.
		viewHolder.tv_insurance.setText(TextUtils.isEmpty(hospital.getInsuranceType()) ? "" : hospital.getInsuranceType() + "   ");
		viewHolder.tv_district.setText(hospital.getDistrict().getName() + "   ");
		// A positive distance uses getDisString, while zero or a negative value falls back to
		// getFormatDistance. Both are prefixed with the word for distance.
		if(hospital.getDistance() > 0) {
			viewHolder.tv_distance.setText("距离" + hospital.getDisString());
		} else {
			viewHolder.tv_distance.setText("距离" + hospital.getFormatDistance());
		}
		return convertView;
	}
	/**
	 * Holds the row's five text views, found once per inflated row.
	 */
	static class ViewHolder{
		TextView tv_name;
		TextView tv_level;
		TextView tv_insurance;
		TextView tv_district;
		TextView tv_distance;
	}
}
