/*
 * Shows clock orders as short rows of visit date, hospital, and doctor with department. Every
 * field is read from the source snapshot of each entry's order. No more than two rows are shown,
 * however long the list is.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ClockOrderEntity;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.utils.CommonUtil;

import java.util.List;

public class ClockAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClockOrderEntity> listClock;
	
	public ClockAdapter(Context context, List<ClockOrderEntity> list) {
		mContext = context;
		this.listClock = list;
	}

	@Override
	public int getCount() {
		// Caps the count at two. A list of 5 gives 2, a list of 1 gives 1 and an empty list gives
		// 0, so entries past the second are never drawn.
		return listClock.size() > 1 ? 2 : listClock.size();
	}

	@Override
	public Object getItem(int position) {
		// This does not apply the cap itself; the list view only asks for positions below
		// getCount.
		return listClock.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_clock, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.clock_tv_date);
			viewHolder.tv_hospital = (TextView) convertView.findViewById(R.id.clock_tv_hospital);
			viewHolder.tv_doctorDept = (TextView) convertView.findViewById(R.id.clock_tv_doctor_dept);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The doctor's department supplies both the hospital name and the second-level department
		// name shown below.
		OrderEntity order = listClock.get(position).getOrderEntity();
		// The source date is formatted by CommonUtil.formatMsgTime with the dateForMD pattern.
		viewHolder.tv_date.setText(CommonUtil.formatMsgTime(order.getSourceSnapshot().getSourceDate(), CommonUtil.dateForMD));
		viewHolder.tv_hospital.setText(order.getSourceSnapshot().getDoctor().getDepartment().getHospital().getName());
		// Doctor name and second-level department name, joined by a single space.
		viewHolder.tv_doctorDept.setText(order.getSourceSnapshot().getDoctor().getName() 
				+ " " + order.getSourceSnapshot().getDoctor().getDepartment().getLv2Name());
		return convertView;
	}
	static class ViewHolder{
		TextView tv_date;
		TextView tv_hospital;
		TextView tv_doctorDept;
	}
	
	
}
