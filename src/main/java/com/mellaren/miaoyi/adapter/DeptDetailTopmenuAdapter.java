/*
 * Renders a top menu of department detail items, one text row per item. The checked state is
 * stored in each DeptDetailMenuEntity rather than in the adapter. Checked items get a flat system
 * background colour and system-colour text. Unchecked items get the selector drawable and normal
 * text colour.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DeptDetailMenuEntity;

import java.util.List;

public class DeptDetailTopmenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeptDetailMenuEntity> listItem;
	public DeptDetailTopmenuAdapter(Context context, List<DeptDetailMenuEntity> list) {
		mContext = context;
		this.listItem = list;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dept_detail_topmenu,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_menuItem = (TextView) convertView.findViewById(R.id.dept_tv_subcategory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_menuItem.setText(listItem.get(position).getItemName());
		// Each branch replaces both background and text colour, so a recycled row never carries
		// another item's styling.
		if(listItem.get(position).isChecked()) {
			// A plain ColorDrawable has no states, so a checked item shows no pressed feedback
			// from the selector used by unchecked rows.
			convertView.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.system_bg)));
			viewHolder.tv_menuItem.setTextColor(mContext.getResources().getColor(R.color.system_color));
		} else {
			// Unchecked rows use the selector drawable, so they react to touch according to its
			// states.
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dept_detail_topmenu_item_selector));
			viewHolder.tv_menuItem.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
		}
		
		return convertView;
	}
	static class ViewHolder{
		TextView tv_menuItem;
	}
}
