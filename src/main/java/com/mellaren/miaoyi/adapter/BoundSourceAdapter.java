/*
 * Shows every configured source type with its caption and whether it is bound; a source counts as
 * bound when its code appears in listBinded. setListBinded swaps the list but does not notify, so
 * callers must trigger a refresh before rows update.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ConfigEntity;

import java.util.List;

public class BoundSourceAdapter extends BaseAdapter
{
	private Context mContext;
	private List<ConfigEntity.SourceTypeEntity> listSource;

	/**
	 * Holds source codes matched through contains, which compares with equals; duplicates make no
	 * difference.
	 */
	private List<String> listBinded;

	public BoundSourceAdapter(Context context, List<ConfigEntity.SourceTypeEntity> listSource, List<String> listBinded)
	{
		mContext = context;
		this.listSource = listSource;
		this.listBinded = listBinded;
	}

	public void setListBinded(List<String> listBinded)
	{
		this.listBinded = listBinded;
	}

	@Override
	public int getCount()
	{
		return listSource.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listSource.get(position);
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
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_userinfo, null);
			holder = new ViewHolder();
			holder.tv_sourceType = (TextView) convertView.findViewById(R.id.userinfo_tv_sourceType);
			holder.tv_bindStatus = (TextView) convertView.findViewById(R.id.userinfo_tv_boundStatus);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ConfigEntity.SourceTypeEntity sourceTypeEntity = listSource.get(position);
		holder.tv_sourceType.setText(sourceTypeEntity.getCaption());
		// A code present in listBinded shows "已绑定" and any other shows "点击绑定"; for example, codes
		// ["a"] mark source "a" bound and "b" unbound.
		holder.tv_bindStatus.setText(listBinded.contains(sourceTypeEntity.getCode()) ? "已绑定" : "点击绑定");
		return convertView;
	}

	static class ViewHolder
	{
		TextView tv_sourceType;
		TextView tv_bindStatus;
	}
}
