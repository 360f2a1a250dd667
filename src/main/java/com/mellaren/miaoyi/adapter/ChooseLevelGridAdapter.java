/*
 * Binds a list of levels to grid cells, showing each level's name and highlighting the cell whose
 * position equals the stored checked index. Selection is only that index: setCheckedPos stores it
 * without redrawing, so the grid shows a new choice only once its cells are rebound.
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

/**
 * A grid of hospital levels with at most one highlighted as checked. It uses the distance
 * chooser's backgrounds and colors.
 */
public class ChooseLevelGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<EnumClass.EnumLevel> listLevels;
    /**
     * -1 matches no position, so a new adapter shows nothing checked.
     */
    private int checkedLevelPos = -1;

    public ChooseLevelGridAdapter(Context context, ArrayList<EnumClass.EnumLevel> listLevels) {
        this.mContext = context;
        this.listLevels = listLevels;
    }

    @Override
    public int getCount() {
        return listLevels.size();
    }

    @Override
    public Object getItem(int position) {
        return listLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells keep their ViewHolder in the tag, so the lookup by id runs only when a
        // cell is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_level, null);
            holder = new ViewHolder();
            holder.tv_level = (TextView) convertView.findViewById(R.id.choose_level_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_level.setText(listLevels.get(position).getName());
        // Both branches set background and colour, because a recycled cell keeps the last styling;
        // without the else branch a once-checked cell would stay highlighted at other positions.
        if (checkedLevelPos == position) {
            holder.tv_level.setBackgroundResource(R.drawable.choose_distance_checked);
            holder.tv_level.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tv_level.setBackgroundResource(R.drawable.choose_distance_normal);
            holder.tv_level.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal2));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_level;
    }

    /**
     * There is no range check; a value outside the list, such as -1, highlights no cell.
     */
    public void setCheckedPos(int position) {
        this.checkedLevelPos = position;
    }

    public int getCheckedPos() {
        return checkedLevelPos;
    }
}
