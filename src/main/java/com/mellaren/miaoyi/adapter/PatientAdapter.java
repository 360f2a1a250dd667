/*
 * Lists the patients who can be chosen when booking a source, with name and ID card number for
 * each. A tip on each row says whether that patient is already bound to the source's type. The
 * single SourceEntity passed to the constructor is checked against every patient through
 * isSourceBinded, so all rows are judged against the same source type.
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
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceEntity;

import java.util.List;

/**
 * 此adapter用于显示预约挂号时可选择的就诊人
 */
public class PatientAdapter extends BaseAdapter {
    private Context mContext;
    private List<PatientEntity> listPatients;
    /**
     * The source being booked. Its type decides each row's tip, and its caption is shown when
     * binding is needed.
     */
    private SourceEntity sourceEntity;


    public PatientAdapter(Context mContext, List<PatientEntity> listPatients, SourceEntity sourceEntity) {
        this.mContext = mContext;
        this.listPatients = listPatients;
        this.sourceEntity = sourceEntity;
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
        // Recycled rows reuse the ViewHolder from the tag. New rows inflate the layout and cache
        // the name, ID card, tip and arrow views.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_patient, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.patient_tv_name);
            viewHolder.tv_idCard = (TextView) convertView.findViewById(R.id.patient_tv_idcard);
            viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.patient_tv_tip);
            viewHolder.img_arrow = (ImageView) convertView.findViewById(R.id.patient_img_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PatientEntity patientEntity = listPatients.get(position);

        viewHolder.tv_name.setText(patientEntity.getRealName());
        viewHolder.tv_idCard.setText(patientEntity.getIdCard());
        // A bound patient gets "可挂此号" (can book this slot), and the arrow is hidden with
        // INVISIBLE, which keeps its layout space. An unbound patient gets "须绑定" (must bind) plus
        // the source caption, and the arrow is shown.
        if (patientEntity.isSourceBinded(sourceEntity.getSourceType())) {
            viewHolder.tv_tip.setText("可挂此号");
            viewHolder.img_arrow.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_tip.setText("须绑定" + sourceEntity.getSourceCaption());
            viewHolder.img_arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_idCard;
        TextView tv_tip;
        ImageView img_arrow;
    }
}
