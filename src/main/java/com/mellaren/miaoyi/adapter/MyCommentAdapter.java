/*
 * Shows the user's comments in a ListView, one row per MyCommentEntity. Each row holds doctor
 * name, date, hospital, both department levels and the comment text, read from the entity's nested
 * doctor, department and hospital objects. Row views are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MyCommentEntity;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyCommentEntity> listComment;

    public MyCommentAdapter(Context mContext, List<MyCommentEntity> listComment) {
        this.mContext = mContext;
        this.listComment = listComment;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no view to recycle, the layout is inflated and the five TextViews are cached in the
        // tag. Otherwise the cached holder is reused and only the text is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.mycomment_tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.mycomment_tv_date);
            viewHolder.tv_hospital = (TextView) convertView.findViewById(R.id.mycomment_tv_hospital);
            viewHolder.tv_dept = (TextView) convertView.findViewById(R.id.mycomment_tv_dept);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.mycomment_tv_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The chained getters require every comment to carry a doctor with a department, and that
        // department to have a hospital.
        viewHolder.tv_name.setText(listComment.get(position).getDoctor().getName());
        viewHolder.tv_date.setText(listComment.get(position).getCreateTimeFormat());
        viewHolder.tv_hospital.setText(listComment.get(position).getDoctor().getDepartment().getHospital().getName());
        // Shows both department levels separated by two spaces. For example, level one "Internal"
        // and level two "Cardiology" show as "Internal  Cardiology".
        viewHolder.tv_dept.setText(listComment.get(position).getDoctor().getDepartment().getRawLv1Name() + "  " + listComment.get(position).getDoctor().getDepartment().getRawLv2Name());
        // All five fields are set on every call, so a recycled row shows nothing from the comment
        // it held before.
        viewHolder.tv_comment.setText(listComment.get(position).getContent());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_name; //医生名字
        TextView tv_date; //评论的日期
        TextView tv_hospital; //医生所在的医院
        TextView tv_dept; //医生所在的科室
        TextView tv_comment;//评论的内容
    }
}
