/*
 * Shows one row per doctor with hospital, department, name, rank, level and distance, followed by
 * one tappable cell per appointment source. The number of sources drives the rest: getItemViewType
 * maps it to one of eight view types, and getView inflates the matching adapter_choose_doctorN
 * layout, wires that many text views into a ViewHolder, then fills them through loadSourceData.
 * Tapping a cell checks the network and opens GuahaoConfirmActivity for that source. Tapping the
 * info image hands the row position to the listener given to the constructor.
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
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.ui.activity.GuahaoChooseDoctorActivity;
import com.mellaren.miaoyi.ui.activity.GuahaoConfirmActivity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;

import java.util.List;

public class ChooseDoctorAdapter extends BaseAdapter
{
    /**
     * Used for inflating rows, converting dip sizes, checking the network and starting activities;
     * loadSourceData casts it to GuahaoChooseDoctorActivity, so it must be that activity.
     */
    private Context mContext;
    /**
     * Held by reference as passed in, so changes the caller makes to this list appear once the
     * list view rebinds its rows.
     */
    private List<DoctorEntity> listDoctor = null;

    /**
     * Receives taps on a row's info image; getView calls it with the row's adapter position, not a
     * source index.
     */
    private OnDoctorDetailClickListener doctorDetailListener;

    public interface OnDoctorDetailClickListener
    {
        /**
         * view is the tapped image and position is the adapter position of its row.
         */
        public void onDoctorDetailClicked(View view, int position);
    }

    public ChooseDoctorAdapter(Context context, List<DoctorEntity> list, OnDoctorDetailClickListener doctorDetailListener)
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
    public int getViewTypeCount()
    {
        // Eight types, one per layout variant for one to eight source cells; this must agree with
        // getItemViewType, whose results for a doctor with sources run from 0 to 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type is the source count minus one, capped at 7: two sources give type 1, and eight
        // or twenty give type 7. The list view only offers a recycled row of the same type, which
        // is what lets getView trust that a recycled holder has the text views this source count
        // needs.
        return listDoctor.get(position).getSources().size()>=8 ? 7 : listDoctor.get(position).getSources().size()-1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {


        ViewHolder holder = null;
        final DoctorEntity doctorEntity = listDoctor.get(position);
        // The source count picks both the layout to inflate and how many cells the second switch
        // fills.
        final List<SourceEntity> listSource = doctorEntity.getSources();
        // Views are inflated only for a fresh row; a recycled row brings its holder back from the
        // tag.
        if (convertView == null)
        {
            holder = new ViewHolder();

            // Each case inflates the layout sized for that many cells and looks up text0 onward;
            // holder fields past the count stay null, and the binding switch below never reads
            // them. Counts above seven fall to default and use the eight-cell layout, matching
            // type 7.
            switch (listSource.size())
            {
                case 1:
                    // With a null parent, the root layout params from the row XML are not applied
                    // against the list.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor1, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    break;
                case 2:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor2, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    break;
                case 3:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor3, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    break;
                case 4:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor4, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                    break;
                case 5:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor5, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                    holder.textView4 = (TextView) convertView.findViewById(R.id.text4);
                    break;
                case 6:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor6, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                    holder.textView4 = (TextView) convertView.findViewById(R.id.text4);
                    holder.textView5 = (TextView) convertView.findViewById(R.id.text5);
                    break;
                case 7:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor7, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                    holder.textView4 = (TextView) convertView.findViewById(R.id.text4);
                    holder.textView5 = (TextView) convertView.findViewById(R.id.text5);
                    holder.textView6 = (TextView) convertView.findViewById(R.id.text6);
                    break;
                default:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_doctor8, null);
                    findCommonViews(convertView,holder);
                    holder.textView0 = (TextView) convertView.findViewById(R.id.text0);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                    holder.textView4 = (TextView) convertView.findViewById(R.id.text4);
                    holder.textView5 = (TextView) convertView.findViewById(R.id.text5);
                    holder.textView6 = (TextView) convertView.findViewById(R.id.text6);
                    holder.textView7 = (TextView) convertView.findViewById(R.id.text7);
                    break;
            }


            // Storing the holder on the row lets the recycled branch skip the findViewById calls.
            convertView.setTag(holder);
        } else
        {

            // A recycled row has the same view type as this position, so its holder already holds
            // the cells this source count needs.
            holder = (ViewHolder) convertView.getTag();
        }

        // The header text is reset on every bind because a recycled row still shows the previous
        // doctor's values.
        holder.tv_hospitalDept.setText(doctorEntity.getDepartment().getHospital().getName() + "  " + doctorEntity.getDepartment().getRawLv2Name());
        holder.tv_doctorInfo.setText(doctorEntity.getName() + "  " + doctorEntity.getRank());
        // trim drops surrounding spaces from the level string before the fixed suffix is appended.
        holder.tv_hospitalLevel.setText(doctorEntity.getDepartment().getHospital().getLevelString().trim() + "医院");
        holder.tv_distance.setText("距离" + doctorEntity.getDepartment().getHospital().getFormatDistance());
        // A new listener is set on every bind so the captured position matches the row now shown,
        // not the one the view was first built for.
        holder.img_aboutDoctor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                doctorDetailListener.onDoctorDetailClicked(v, position);
            }
        });

        // Mirrors the inflation switch: case n fills text0 to text(n-1) from sources 0 to n-1 in
        // order, and default fills all eight, so a doctor with ten sources shows only the first
        // eight.
        switch (listSource.size())
        {
            case 1:
                loadSourceData(holder.textView0,listSource.get(0));
                break;
            case 2:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                break;
            case 3:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                break;
            case 4:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                loadSourceData(holder.textView3,listSource.get(3));
                break;
            case 5:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                loadSourceData(holder.textView3,listSource.get(3));
                loadSourceData(holder.textView4,listSource.get(4));
                break;
            case 6:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                loadSourceData(holder.textView3,listSource.get(3));
                loadSourceData(holder.textView4,listSource.get(4));
                loadSourceData(holder.textView5,listSource.get(5));
                break;
            case 7:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                loadSourceData(holder.textView3,listSource.get(3));
                loadSourceData(holder.textView4,listSource.get(4));
                loadSourceData(holder.textView5,listSource.get(5));
                loadSourceData(holder.textView6,listSource.get(6));
                break;
            default:
                loadSourceData(holder.textView0,listSource.get(0));
                loadSourceData(holder.textView1,listSource.get(1));
                loadSourceData(holder.textView2,listSource.get(2));
                loadSourceData(holder.textView3,listSource.get(3));
                loadSourceData(holder.textView4,listSource.get(4));
                loadSourceData(holder.textView5,listSource.get(5));
                loadSourceData(holder.textView6,listSource.get(6));
                loadSourceData(holder.textView7,listSource.get(7));
                break;
        }

        return convertView;
    }

    /**
     * Caches one row's looked-up views; for a row with n cells only textView0 to textView(n-1) are
     * set, all eight for eight or more.
     */
    static class ViewHolder
    {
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

        ImageView img_aboutDoctor;



    }

    /**
     * Looks up the header views that every layout variant shares, so each adapter_choose_doctorN
     * layout must use these same ids.
     */
    private void findCommonViews(View convertView,ViewHolder viewholder)
    {
        viewholder.tv_hospitalDept = (TextView) convertView.findViewById(R.id.choose_doctor_tv_hospital_dept);
        viewholder.tv_doctorInfo = (TextView) convertView.findViewById(R.id.choose_doctor_tv_doctorinfo);
        viewholder.tv_hospitalLevel = (TextView) convertView.findViewById(R.id.choose_doctor_tv_hospitalLevel);
        viewholder.tv_distance = (TextView) convertView.findViewById(R.id.choose_doctor_tv_distance);
        viewholder.img_aboutDoctor = (ImageView) convertView.findViewById(R.id.choose_doctor_img_aboutDoctor);
    }

    /**
     * Renders one source as three lines: the date, then the half-day with the remaining count,
     * then the fee. Each part is sized in dip converted to pixels, because the int
     * AbsoluteSizeSpan constructor takes pixels. Example: date D, half-day P, remaining 3 and fee
     * 50 give D, newline, P (余3), newline, ￥50, at 15, 14, 11 and 15 dip.
     */
    private void loadSourceData(TextView textview, final SourceEntity sourceEntity)
    {
        String date = sourceEntity.getDateFormat();
        String ampm = sourceEntity.getAMorPM();
        String remaining = "(余" + sourceEntity.getRemaining() + ")";
        String price = "￥" + sourceEntity.getFee();

        // Each part gets its own builder so its size span covers exactly that part before it is
        // appended to the whole.
        SpannableStringBuilder entireSb = new SpannableStringBuilder();
        SpannableStringBuilder sbDate = new SpannableStringBuilder(date);
        AbsoluteSizeSpan ass15 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 15));
        sbDate.setSpan(ass15, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append(sbDate);

        SpannableStringBuilder sbAmPm = new SpannableStringBuilder(ampm);
        AbsoluteSizeSpan ass14 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 14));
        sbAmPm.setSpan(ass14, 0, ampm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The newline is appended unstyled, between the date and the half-day line.
        entireSb.append("\n");
        entireSb.append(sbAmPm);

        SpannableStringBuilder sbRemaining = new SpannableStringBuilder(remaining);
        AbsoluteSizeSpan ass11 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 11));
        sbRemaining.setSpan(ass11, 0, remaining.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A space rather than a newline keeps the remaining count on the half-day line.
        entireSb.append(" ");
        entireSb.append(sbRemaining);

        SpannableStringBuilder sbPrice = new SpannableStringBuilder(price);
        AbsoluteSizeSpan ass15_1 = new AbsoluteSizeSpan(ValueUtil.dip2px(mContext, 15));
        sbPrice.setSpan(ass15_1, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        entireSb.append("\n");
        entireSb.append(sbPrice);


        // Replacing both the text and the click handler means a recycled cell keeps nothing from
        // the source it showed before.
        textview.setText(entireSb);
        textview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Without a network the tap only shows a toast and opens nothing.
                if (!CommonUtil.checkNetState(mContext))
                {
                    ToastUtil.showNetworkErrorInCenter(mContext);
                } else
                {
                    Intent intent1 = new Intent(mContext, GuahaoConfirmActivity.class);
                    // Forwards the hosting activity's flag; this cast requires the adapter's
                    // context to be a GuahaoChooseDoctorActivity.
                    intent1.putExtra("intentSourceList", ((GuahaoChooseDoctorActivity) mContext).getFlag());
                    // The source is passed as an extra, so SourceEntity must be Serializable or
                    // Parcelable for this putExtra call to compile.
                    intent1.putExtra("source", sourceEntity);
                    mContext.startActivity(intent1);
                }

            }
        });
    }
}
