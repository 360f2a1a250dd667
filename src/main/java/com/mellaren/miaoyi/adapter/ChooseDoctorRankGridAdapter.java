/*
 * Feeds a grid of doctor-rank choices, one text cell per rank, and highlights at most one of them.
 * The highlighted index is kept in checkedDoctorPos. setCheckedPos writes it, and getView reads it
 * to pick either the checked background with white text or the normal background and color.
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

public class ChooseDoctorRankGridAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<EnumClass.EnumDoctorRank> listDoctorRank;

    public ChooseDoctorRankGridAdapter(Context context,ArrayList<EnumClass.EnumDoctorRank> doctorRankList)
    {
        this.mContext = context;
        this.listDoctorRank = doctorRankList;
    }

    @Override
    public int getCount()
    {
        return listDoctorRank.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listDoctorRank.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_distance, null);
            holder = new ViewHolder();
            holder.tv_doctorRank = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        EnumClass.EnumDoctorRank doctorRank = listDoctorRank.get(position);

        holder.tv_doctorRank.setText(doctorRank.getName());

        // Every bind sets both the background and the text color, so a recycled cell never keeps a
        // stale highlight.
        if(checkedDoctorPos == position)
            //布局与 distance一样
        {
            holder.tv_doctorRank.setBackgroundResource(R.drawable.choose_distance_checked);
            holder.tv_doctorRank.setTextColor(mContext.getResources().getColor(R.color.white));

        }
        else
        {
            holder.tv_doctorRank.setBackgroundResource(R.drawable.choose_distance_normal);
            holder.tv_doctorRank.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal2));
        }


        return convertView;
    }

    static class ViewHolder
    {
        TextView tv_doctorRank;

    }
    /**
     * -1 means no rank is highlighted, since positions start at 0.
     */
    private int checkedDoctorPos = -1;

    /**
     * Only stores the index; cells change their look when the grid next rebinds them, and a value
     * outside the positions highlights nothing.
     */
    public void setCheckedPos(int doctorPos)
    {
        this.checkedDoctorPos = doctorPos;
    }

    /**
     * Returns -1 until a position has been set.
     */
    public int getCheckedPos(){
        return this.checkedDoctorPos;
    }
}
