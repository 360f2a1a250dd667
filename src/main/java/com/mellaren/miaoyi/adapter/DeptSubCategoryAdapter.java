/*
 * Lists the second-level departments of one category, one text row per entry showing its lv2
 * value. updateListView swaps in a new list and triggers a redraw. This lets the same adapter
 * follow a change of the chosen top-level category.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.AllDeptType2Entity;

import java.util.List;

public class DeptSubCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<AllDeptType2Entity.SecondDeptEntity> listSecondDept;
	public DeptSubCategoryAdapter(Context context, List<AllDeptType2Entity.SecondDeptEntity> list) {
		this.mContext = context;
		this.listSecondDept = list;
	}
	/**
	 * Replaces the reference rather than copying the entries. Later edits the caller makes to the
	 * passed list appear on the next redraw, and a null list makes getCount throw.
	 */
	public void updateListView(List<AllDeptType2Entity.SecondDeptEntity> list){
		this.listSecondDept = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return listSecondDept.size();
	}

	@Override
	public Object getItem(int position) {
		return listSecondDept.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dept_subcategory,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_subcategory = (TextView) convertView.findViewById(R.id.dept_tv_subcategory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows carry only text and no selection state, so nothing else needs resetting on a
		// recycled row.
		viewHolder.tv_subcategory.setText(listSecondDept.get(position).getLv2());
		return convertView;
	}
	static class ViewHolder{
		TextView tv_subcategory;
	}
}
