/*
 * Binds each doctor to one fixed layout with eight source cells, showing one cell per source, up
 * to eight. getView looks up the cells once per new row and keeps them, in order, in the holder's
 * views list, so a single loop can fill cell i from source i and hide the rest. The
 * linearlayout_source container is shown only when there are more than four sources. Cell taps and
 * the info image behave as in ChooseDoctorAdapter: a network check and then GuahaoConfirmActivity,
 * or a callback with the row position.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseDoctorActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoConfirmActivity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoctorAdapter2 extends BaseAdapter
{
    private Context mContext;
    private List<DoctorEntity> listDoctor = null;

    /**
     * Called with the row position when a row's info image is tapped.
     */
    private OnDoctorDetailClickListener doctorDetailListener;

    public interface OnDoctorDetailClickListener
    {
        public void onDoctorDetailClicked(View view, int position);
    }

    public ChooseDoctorAdapter2(Context context, List<DoctorEntity> list, OnDoctorDetailClickListener doctorDetailListener)
    {
        mContext = context;
        listDoctor = list;
        this.doctorDetailListener = doctorDetailListener;
    }

    @Override
    public int getCount()
    {
        return listDoctor.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listDoctor.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder = null;
        // All rows share one layout, so there is no view type and any recycled row fits any
        // doctor.
        if (convertView == null)
        {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor, null);
            holder = new ViewHolder();
            holder.tv_hospitalDept = (TextView) convertView.findViewById(R.id.choose_doctor_tv_hospital_dept);
            holder.tv_doctorInfo = (TextView) convertView.findViewById(R.id.choose_doctor_tv_doctorinfo);
            holder.tv_hospitalLevel = (TextView) convertView.findViewById(R.id.choose_doctor_tv_hospitalLevel);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.choose_doctor_tv_distance);
            holder.img_aboutDoctor = (ImageView) convertView.findViewById(R.id.choose_doctor_img_aboutDoctor);

            holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
            holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
            holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
            holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
            holder.textView4 = (TextView) convertView.findViewById(R.id.text4);
            holder.textView5 = (TextView) convertView.findViewById(R.id.text5);
            holder.textView6 = (TextView) convertView.findViewById(R.id.text6);
            holder.textView7 = (TextView) convertView.findViewById(R.id.text7);

            holder.ll_source = (LinearLayout) convertView.findViewById(R.id.linearlayout_source);

            // The add order must match the cell indexes, because the binding loop treats
            // views.get(i) as the cell for source i.
            holder.views.add(holder.textView0);
            holder.views.add(holder.textView1);
            holder.views.add(holder.textView2);
            holder.views.add(holder.textView3);
            holder.views.add(holder.textView4);
            holder.views.add(holder.textView5);
            holder.views.add(holder.textView6);
            holder.views.add(holder.textView7);


            // Storing the holder on the row lets recycled rows skip the lookups.
            convertView.setTag(holder);
        } else
        {

            holder = (ViewHolder) convertView.getTag();
        }

        DoctorEntity doctorEntity = listDoctor.get(position);
        holder.tv_hospitalDept.setText(doctorEntity.getDepartment().getHospital().getName() + "  " + doctorEntity.getDepartment().getRawLv2Name());
        // Unlike ChooseDoctorAdapter, the doctor line comes from getDoctorInfo rather than from
        // name plus rank.
        holder.tv_doctorInfo.setText(doctorEntity.getDoctorInfo());
        holder.tv_hospitalLevel.setText(doctorEntity.getDepartment().getHospital().getLevelString().trim() + "医院");
        holder.tv_distance.setText("距离" + doctorEntity.getDepartment().getHospital().getFormatDistance());


        // Example: with five sources the container is shown; with four or fewer it is hidden with
        // GONE, so it takes no space.
        if(doctorEntity.getSources().size()>4)
        {

            holder.ll_source.setVisibility(View.VISIBLE);
        }else
            holder.ll_source.setVisibility(View.GONE);
        // Every slot is set on every bind, so a recycled row never keeps cells from a doctor with
        // more sources. Example: with three sources, slots 0 to 2 are shown and bound, and slots 3
        // to 7 become INVISIBLE, which keeps their space. Sources past the eighth are not shown.
        for (int i = 0; i <8; i++)
        {
            if(i<doctorEntity.getSources().size()){
                holder.views.get(i).setVisibility(View.VISIBLE);
                loadSourceData(holder.views.get(i), doctorEntity.getSources().get(i));
            }
            else
                holder.views.get(i).setVisibility(View.INVISIBLE);
        }

        // The listener is recreated on each bind so the captured position is the row's current
        // one.
        holder.img_aboutDoctor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                doctorDetailListener.onDoctorDetailClicked(v, position);
            }
        });


        return convertView;
    }

    /**
     * Besides the named cells, views holds the same eight TextViews in index order for the binding
     * loop.
     */
    static class ViewHolder
    {
        ImageView img_aboutDoctor;

        LinearLayout ll_source;

        TextView tv_hospitalDept;

        TextView tv_doctorInfo;

        TextView tv_hospitalLevel;

        TextView tv_distance;

        TextView textView0;

        TextView textView1;

        TextView textView2;

        TextView textView3;

        TextView textView4;

        TextView textView5;

        TextView textView6;

        TextView textView7;

        /**
         * Each holder gets its own list, filled once when its row is first built.
         */
        List<TextView> views = new ArrayList<TextView>();


    }

    /**
     * Renders the same way as ChooseDoctorAdapter.loadSourceData: a date line, then a half-day
     * line with the remaining count in smaller text, then the fee, with sizes in dip converted to
     * pixels.
     */
    private void loadSourceData(TextView textview, final SourceEntity sourceEntity)
    {
        String date = sourceEntity.getDateFormat();
        String ampm = sourceEntity.getAMorPM();
        String remaining = "(余" + sourceEntity.getRemaining() + ")";
        String price = "￥" + sourceEntity.getFee();

        SpannableStringBuilder entireSb = new SpannableStringBuilder();
        SpannableStringBuilder sbDate = new SpannableStringBuilder(date);
        AbsoluteSizeSpan ass15 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 15));
        sbDate.setSpan(ass15, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append(sbDate);

        SpannableStringBuilder sbAmPm = new SpannableStringBuilder(ampm);
        AbsoluteSizeSpan ass14 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 14));
        sbAmPm.setSpan(ass14, 0, ampm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append("\n");
        entireSb.append(sbAmPm);

        SpannableStringBuilder sbRemaining = new SpannableStringBuilder(remaining);
        AbsoluteSizeSpan ass11 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 11));
        sbRemaining.setSpan(ass11, 0, remaining.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append(" ");
        entireSb.append(sbRemaining);

        SpannableStringBuilder sbPrice = new SpannableStringBuilder(price);
        AbsoluteSizeSpan ass15_1 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 15));
        sbPrice.setSpan(ass15_1, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append("\n");
        entireSb.append(sbPrice);


        // Setting the text and the listener here replaces whatever a recycled cell held.
        textview.setText(entireSb);
        textview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With no network, a toast is shown and nothing opens.
                if (!CommonUtil.checkNetState(mContext))
                {
                    ToastUtil.showNetworkErrorInCenter(mContext);
                } else
                {
                    Intent intent1 = new Intent(mContext, GuahaoConfirmActivity.class);
                    // The cast requires the context to be a GuahaoChooseDoctorActivity; its flag
                    // is passed on with the chosen source.
                    intent1.putExtra("intentSourceList", ((GuahaoChooseDoctorActivity) mContext).getFlag());
                    intent1.putExtra("source", sourceEntity);
                    mContext.startActivity(intent1);
                }

            }
        });
    }
}
