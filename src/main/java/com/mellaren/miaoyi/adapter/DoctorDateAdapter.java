/*
 * Lists a doctor's appointment sources, each with date, half day, registration fee and a button
 * leading to booking. The button's text and enabled state both follow the remaining count. Taps go
 * to the OnGotoListener with the row position, which leaves the booking flow to the caller.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.SourceEntity;

import java.util.List;

public class DoctorDateAdapter extends BaseAdapter {
	private Context mContext;
	private List<SourceEntity> listSource;
	private OnGotoListener gotoListener;
	public DoctorDateAdapter(Context context, List<SourceEntity> list, OnGotoListener listener) {
		this.mContext = context;
		this.listSource = list;
		this.gotoListener = listener;
	}

	@Override
	public int getCount() {
		return listSource.size();
	}

	@Override
	public Object getItem(int position) {
		return listSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctor_date,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.doctor_tv_date);
			viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.doctor_tv_cost);
			viewHolder.tv_goto = (TextView) convertView.findViewById(R.id.doctor_tv_goto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The formatted date, a space, then the morning or afternoon label from getAMorPM.
		viewHolder.tv_date.setText(listSource.get(position).getDateFormat() + " " + listSource.get(position).getAMorPM());
		// The fee is inserted as returned, between a label and the yuan unit.
		viewHolder.tv_cost.setText("挂号费用: "  + listSource.get(position).getFee() + "元");
		// Example: remaining 3 shows the label for booking and enables the button. Remaining 0
		// shows the text from getState and disables it.
		viewHolder.tv_goto.setText(listSource.get(position).getRemaining() > 0 ? "去挂号" :listSource.get(position).getState());
		viewHolder.tv_goto.setEnabled(listSource.get(position).getRemaining() > 0 ? true : false);
		// A fresh listener on every bind keeps a recycled row's position current. A disabled view
		// performs no clicks, so only rows with remaining slots reach the listener.
		viewHolder.tv_goto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoListener.gotoAppointment(v, position);
			}
		});
		return convertView;
	}
	static class ViewHolder{
		TextView tv_date;
		TextView tv_cost;
		TextView tv_goto;
	}
	/**
	 * Callback for the booking button. The position indexes the list given to the constructor.
	 */
	public interface OnGotoListener{
		public void gotoAppointment(View view,int position);
	}
}
