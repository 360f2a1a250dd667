/*
 * Lists the results of one secondary search in a plain list. It picks a doctor layout or a
 * name-only layout from the index of the whole search, not of each row, and recycles rows through
 * a tag-held ViewHolder.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;

public class BaikeSearchSecondaryAdapter extends BaseAdapter
{
	private Context mContext;
	private BaikeSearchEntity searchResult;

	public BaikeSearchSecondaryAdapter(Context context, BaikeSearchEntity searchResult)
	{
		mContext = context;
		this.searchResult = searchResult;
	}

	@Override
	public int getCount()
	{
		return searchResult.getResult().size();
	}

	@Override
	public Object getItem(int position)
	{
		return searchResult.getResult().get(position);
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
		// The layout choice depends only on searchResult's index, so every recycled view already
		// has the layout this adapter needs and its holder can be reused without a type check.
		if (convertView == null)
		{
			// 搜索结果分为[医生]和[疾病条目]两种类型
			if (searchResult.getIndex().equals("doctor"))
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_doctor, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.baike_search_doctor_name);
				holder.tv_doctorRank = (TextView) convertView.findViewById(R.id.baike_search_doctor_rank);
				holder.tv_hospitalDept = (TextView) convertView.findViewById(R.id.baike_search_doctor_hospitalDept);
				convertView.setTag(holder);
			}
			else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_condition, null);
				holder = new ViewHolder();
				// Name-only rows fill just tv_name; the other two holder fields stay null and are
				// not touched in that binding branch.
				holder.tv_name = (TextView) convertView.findViewById(R.id.baike_search_condition_name);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding repeats the index check so it reads the same fields the inflate step filled; a
		// doctor row shows hospital and department joined by one space.
		BaikeSearchResultEntity resultEntity = searchResult.getResult().get(position);
		// 搜索结果分为[医生]和[疾病条目]两种类型
		if (searchResult.getIndex().equals("doctor"))
		{
			holder.tv_name.setText(resultEntity.getName());
			holder.tv_doctorRank.setText(resultEntity.getMedicalTitle());
			holder.tv_hospitalDept.setText(resultEntity.getHospital() + " " + resultEntity.getDepartment());
		}
		else
		{
			holder.tv_name.setText(resultEntity.getName());
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView tv_name;
		TextView tv_doctorRank;
		TextView tv_hospitalDept;
	}

}
