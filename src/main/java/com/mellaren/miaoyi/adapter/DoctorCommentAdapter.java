/*
 * Shows a doctor's comments; each row holds the commenter's real name, the comment text and the
 * comment date, with views cached in a per-row ViewHolder.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DoctorCommentEntity;

import java.util.List;

public class DoctorCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<DoctorCommentEntity> listComment;
	/**
	 * Stores the caller's list reference, so entries added to that list appear after the list view
	 * is told to refresh.
	 */
	public DoctorCommentAdapter(Context context, List<DoctorCommentEntity> list) {
		this.mContext = context;
		this.listComment = list;
	}

	@Override
	public int getCount() {
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position alone and does not follow a comment if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctor_comment,null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.doctor_comment_img_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.doctor_comment_tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.doctor_comment_tv_content);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.doctor_comment_tv_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The entity is fetched once and reused for all three fields of the row.
		DoctorCommentEntity entity = listComment.get(position);
		viewHolder.tv_name.setText(entity.getCommenterRealName());
		viewHolder.tv_content.setText(entity.getContent());
		// The date string is shown exactly as stored, with no formatting applied here.
		viewHolder.tv_date.setText(entity.getCommentDate());
		return convertView;
	}
	/**
	 * Holds the row's avatar and three text views, found once per inflated row. Only the three
	 * text views are written during binding.
	 */
	static class ViewHolder{
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_content;
		TextView tv_date;
	}
}
