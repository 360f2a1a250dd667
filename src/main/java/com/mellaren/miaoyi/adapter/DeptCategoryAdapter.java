/*
 * Lists top-level department categories and highlights one selected row. The selected row gets a
 * white background, a visible left marker and system-colour text; the others are transparent with
 * the marker hidden. The selected index lives in this adapter. Callers set it with selectPosition
 * and read it with getSelectPosition, and getView compares each row's position against it.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.AllDeptType2Entity;

import java.util.List;

public class DeptCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<AllDeptType2Entity> listAllDept;
	/**
	 * Starts at 0, so the first category is highlighted before any selection is made.
	 */
	private int selectedPosition = 0;
	public DeptCategoryAdapter(Context context, List<AllDeptType2Entity> list) {
		this.mContext = context;
		this.listAllDept = list;
	}

	@Override
	public int getCount() {
		return listAllDept.size();
	}

	@Override
	public Object getItem(int position) {
		return listAllDept.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dept_category,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_leftImg = (TextView)convertView.findViewById(R.id.dept_category_leftimg);
			viewHolder.tv_category = (TextView) convertView.findViewById(R.id.dept_tv_category);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_category.setText(listAllDept.get(position).getLv1());
		// Both branches set the background, marker visibility and text colour, so a recycled row
		// never keeps the look of its earlier position.
		if(selectedPosition == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			viewHolder.tv_leftImg.setVisibility(View.VISIBLE);
			viewHolder.tv_category.setTextColor(mContext.getResources().getColor(R.color.system_color));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			// INVISIBLE rather than GONE keeps the marker's space, so the text does not shift
			// between selected and unselected rows.
			viewHolder.tv_leftImg.setVisibility(View.INVISIBLE);
			viewHolder.tv_category.setTextColor(mContext.getResources().getColor(R.color.textcolor_deep_bg));
		}
		return convertView;
	}
	
	/**
	 * Only stores the index, with no range check. The caller must call notifyDataSetChanged for
	 * the highlight to move on screen.
	 */
	public void selectPosition(int position){
		this.selectedPosition = position;
	}
	
	public int getSelectPosition(){
		return selectedPosition;
	}
	
	static class ViewHolder{
		TextView tv_leftImg;
		TextView tv_category;
	}
}
