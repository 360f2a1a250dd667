/*
 * Shows uploaded medical record images as list rows: a thumbnail from the first picture URL, a
 * category, a date and, for recognized records, the patient name, department with hospital, and a
 * tag-plus-summary line. The layout depends on the record's state. Unrecognized records read 待识别
 * with their creation date, and recognized records in the categories 非档案 or 图片不清晰 get a short
 * layout. All other recognized records show every field. Thumbnail taps go to the
 * OnRecordsImgClickListener given at construction, together with the row position.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MedicalRecordsEntity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 病例Adapter
 * 
 * 
 */
public class MedicalRecordsAdapter extends BaseAdapter {

    private Context mContext;
    private List<MedicalRecordsEntity> listRecords;
    /**
     * Must be non-null, since it is called without a check on each thumbnail tap.
     */
    private OnRecordsImgClickListener onRecordsImgClickListener;

    public MedicalRecordsAdapter(Context mContext, List<MedicalRecordsEntity> listRecords,
            OnRecordsImgClickListener onRecordsImgClickListener) {
        this.mContext = mContext;
        this.listRecords = listRecords;
        this.onRecordsImgClickListener = onRecordsImgClickListener;
    }

    @Override
    public int getCount() {
        return listRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return listRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_medical_records, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.medical_records_img);
            viewHolder.tv_category = (TextView) convertView.findViewById(R.id.medical_records_tv_category);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.medical_records_tv_time);
            viewHolder.tv_username = (TextView) convertView.findViewById(R.id.medical_records_tv_username);
            viewHolder.tv_deptHospital = (TextView) convertView.findViewById(R.id.medical_records_tv_deptHospital);
            viewHolder.tv_tags = (TextView) convertView.findViewById(R.id.medical_records_tv_tags);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // getPicUrls() must hold at least one URL, since the thumbnail reads index 0 on every
        // bind.
        MedicalRecordsEntity recordsEntity = listRecords.get(position);

        // 病例缩略图
        ImageLoaderUtil.getInstance(mContext).loadImage(recordsEntity.getPicUrls().get(0), viewHolder.imageView,
                ImageLoaderUtil.optionsBlank);
        // A new listener replaces the old one on each bind, and position is final so it can be
        // captured. A recycled row therefore reports the position it currently shows.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordsImgClickListener.onRecordsImgClicked(v, position);
            }
        });

        // 根据是否识别初始化数据
        if (recordsEntity.isIdentified()) {
            // 如果档案类型是非档案或者图片不清晰，那么不显示就诊人，科室医院，关键字
            if (recordsEntity.getCategory().equals("非档案") || recordsEntity.getCategory().equals("图片不清晰")) {
                // Short layout: the three detail views are hidden. The date prefers recordTime and
                // falls back to createdAt when recordTime is null or empty, with the 上传 suffix
                // either way. getCategory() must be non-null, because equals is called on it.
                viewHolder.tv_username.setVisibility(View.GONE);
                viewHolder.tv_deptHospital.setVisibility(View.GONE);
                viewHolder.tv_tags.setVisibility(View.GONE);
                // 档案类型
                viewHolder.tv_category.setText(recordsEntity.getCategory());

                // 上传时间
                if (TextUtils.isEmpty(recordsEntity.getRecordTime())) {
                    viewHolder.tv_time.setText(CommonUtil.formatMsgTime(recordsEntity.getCreatedAt(),
                            CommonUtil.dateForYMD_chinese) + "上传");
                } else {
                    viewHolder.tv_time.setText(CommonUtil.formatMsgTime(recordsEntity.getRecordTime(),
                            CommonUtil.dateForYMD_chinese) + "上传");
                }
            } else {
                // All three views are made visible again, because a recycled row may come from a
                // short or unrecognized layout that hid them.
                viewHolder.tv_username.setVisibility(View.VISIBLE);
                viewHolder.tv_deptHospital.setVisibility(View.VISIBLE);
                viewHolder.tv_tags.setVisibility(View.VISIBLE);
                // 档案类型
                viewHolder.tv_category.setText(recordsEntity.getCategory());
                // 就诊时间
                viewHolder.tv_time.setText(CommonUtil.formatMsgTime(recordsEntity.getRecordTime(),
                        CommonUtil.dateForYMD_chinese));
                // 病人名称
                viewHolder.tv_username.setText(recordsEntity.getUserName());
                // 科室 医院信息
                if (TextUtils.isEmpty(recordsEntity.getCategoryLv2())) {
                    // With no second-level department the hospital is shown alone. Otherwise the
                    // two are joined by three spaces, so 内科 and hospital H give 内科   H.
                    viewHolder.tv_deptHospital.setText(recordsEntity.getHospital());
                } else {
                    viewHolder.tv_deptHospital.setText(recordsEntity.getCategoryLv2() + "   "
                            + recordsEntity.getHospital());
                }
                // 关键字
                if (recordsEntity.getTags().size() > 0) {
                    // Only the first tag is shown, followed by three spaces and the summary. Tags
                    // [a, b] with summary s give a   s, and an empty tag list shows the summary
                    // alone.
                    viewHolder.tv_tags.setText(recordsEntity.getTags().get(0) + "   " + recordsEntity.getSummary());
                } else {
                    viewHolder.tv_tags.setText(recordsEntity.getSummary());
                }
            }
        } else {
            // Unrecognized records use createdAt for the upload date, because recordTime is read
            // only for recognized ones.
            viewHolder.tv_username.setVisibility(View.GONE);
            viewHolder.tv_deptHospital.setVisibility(View.GONE);
            viewHolder.tv_tags.setVisibility(View.GONE);
            // 档案类型
            viewHolder.tv_category.setText("待识别");
            // 上传时间
            viewHolder.tv_time.setText(CommonUtil.formatMsgTime(recordsEntity.getCreatedAt(),
                    CommonUtil.dateForYMD_chinese) + "上传");
        }

        return convertView;
    }

    /**
     * 
     * View控件集合,每个控件都不可获取焦点，否则item的点击事件会失效
     * 
     * 
     */
    static class ViewHolder {
        ImageView imageView;
        TextView tv_category;
        TextView tv_time;
        TextView tv_username;
        TextView tv_deptHospital;
        TextView tv_tags;
    }

    /**
     * 
     * 病历图片点击事件
     * 
     * 
     */
    public interface OnRecordsImgClickListener {
        /**
         * Receives the tapped image view and its row position, so the screen can find the record
         * through getItem.
         */
        public void onRecordsImgClicked(View v, int position);
    }

}
