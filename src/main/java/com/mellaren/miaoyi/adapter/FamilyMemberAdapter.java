/*
 * Binds a list of PatientEntity objects to list rows. Each row shows the patient's real name and
 * how many registration platforms are bound to that patient. The list given at construction is
 * read live by the count, item and row methods, and item ids are simply row positions.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.PatientEntity;

import java.util.List;

/**
 * 就诊人列表adapter，显示姓名及已绑定的挂号平台数
 * 
 */
public class FamilyMemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<PatientEntity> listPatients;

    public FamilyMemberAdapter(Context mContext, List<PatientEntity> listPatients) {
        this.mContext = mContext;
        this.listPatients = listPatients;
    }

    @Override
    public int getCount() {
        return listPatients.size();
    }

    @Override
    public Object getItem(int position) {
        return listPatients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag, so the id lookups run once per inflated row instead of on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_family_member, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.patient_tv_name);
            viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.patient_tv_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        PatientEntity patient = listPatients.get(position);

        viewHolder.tv_name.setText(patient.getRealName());
        // The number is the size of the bound source types list, so a patient with three bound
        // platforms reads 已绑定3个挂号平台.
        viewHolder.tv_tip.setText("已绑定"+patient.getBoundSourceTypes().size()+"个挂号平台");
        return convertView;
    }

    /**
     * 
     * View控件集合
     * 
     * 
     */
    static class ViewHolder {
        TextView tv_name;
        TextView tv_tip;
    }

}
