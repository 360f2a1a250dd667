/*
 * Renders distance options in a grid and highlights a single checked cell, tracked by position in
 * checkedDisPos. Callers set the position with setCheckedPos and read it back with getCheckedPos.
 * The grid reflects a change only when it redraws, since the setter does not notify.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EnumClass;

import java.util.ArrayList;

public class ChooseDistanceGridAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<EnumClass.EnumDistance> listDistances;
	/**
	 * -1 means nothing is checked, because no position matches it.
	 */
	private int checkedDisPos = -1;
	
	public ChooseDistanceGridAdapter(Context context, ArrayList<EnumClass.EnumDistance> listDistances)
	{
		mContext = context;
		this.listDistances = listDistances;
	}
	
	@Override
	public int getCount()
	{
		return listDistances.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listDistances.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_distance, null);
			holder = new ViewHolder();
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		EnumClass.EnumDistance distance = listDistances.get(position);
		holder.tv_distance.setText(distance.getName());
		// Both branches set background and text color so a recycled cell does not keep the
		// highlighted look of a previous position.
		if(checkedDisPos == position)
		{
			holder.tv_distance.setBackgroundResource(R.drawable.choose_distance_checked);
			holder.tv_distance.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		else
		{
			holder.tv_distance.setBackgroundResource(R.drawable.choose_distance_normal);
			holder.tv_distance.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal2));
		}
		return convertView;
	}
	
	static class ViewHolder
	{
		TextView tv_distance;
	}
	
	/**
	 * There is no range check: any value outside the list leaves every cell unhighlighted.
	 */
	public void setCheckedPos(int position)
	{
		this.checkedDisPos = position;
	}
	
	public int getCheckedPos()
	{
		return checkedDisPos;
	}
}
