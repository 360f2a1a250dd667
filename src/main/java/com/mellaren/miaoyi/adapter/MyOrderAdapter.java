/*
 * Binds a list of orders to rows of a list view. Each row shows the hospital name, fee, department
 * and doctor, visit date with its half-day, and a status label whose text and color come from
 * OrderUtil.getOrderStatus. Rows are recycled: a ViewHolder stored in the row's tag keeps the five
 * TextViews, so the findViewById lookups run only when a new row is inflated.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<OrderEntity> listOrder;
	private Context mContext;

	public MyOrderAdapter(Context context, List<OrderEntity> listOrder) {
		this.mContext = context;
		this.listOrder = listOrder;
	}

	@Override
	public int getCount() {
		return listOrder.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrder.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so an id follows the row slot and not the order if the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_order, null);
			holder = new ViewHolder();
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.adapter_appo_tv_hospital);
			holder.tv_cost = (TextView) convertView.findViewById(R.id.adapter_appo_tv_cost);
			holder.tv_dept_doctor = (TextView) convertView.findViewById(R.id.adapter_appo_tv_dept_doctor);
			holder.tv_time = (TextView) convertView.findViewById(R.id.adapter_appo_tv_date);
			holder.tv_status = (TextView) convertView.findViewById(R.id.adapter_appo_tv_status);

			// The tag stores the holder, which lets the else branch below reuse the looked-up
			// views when Android passes back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderEntity orderEntity = listOrder.get(position);
		// All row text is read through the order's getSourceSnapshot() object, walking doctor,
		// then department, then hospital.
		holder.tv_hospital.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital().getName());
		holder.tv_cost.setText(orderEntity.getSourceSnapshot().getFee() + "元");
		holder.tv_dept_doctor.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getRawLv2Name() + "  " + orderEntity.getSourceSnapshot().getDoctor().getName());
		holder.tv_time.setText("就诊时间：" + orderEntity.getSourceSnapshot().getDateFormat() + " "
				+ orderEntity.getSourceSnapshot().getAMorPM());

		// The two gray statuses and the two red statuses are matched exactly. A status matching
		// none of the four keeps whatever text and color the recycled view last had.
		String status = OrderUtil.getOrderStatus(orderEntity);
		if (status.equals("已取消")) {
			holder.tv_status.setText("已取消");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
		} else if (status.equals("已完成")) {
			holder.tv_status.setText("已完成");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
		} else if (status.equals("待就诊")) {
			holder.tv_status.setText("待就诊");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (status.equals("待评价")) {
			holder.tv_status.setText("待评价");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_hospital;
		TextView tv_dept_doctor;
		TextView tv_time;
		TextView tv_cost;
		TextView tv_status;
	}
}
