/*
 * Feeds an animated expandable list of all hospitals grouped by category. Each group is a
 * HospitalCategoryEntity whose header shows its name, an arrow reflecting the expanded state and
 * the number of hospitals inside. Each child row shows one hospital's name and level, read through
 * the group's getHospitals list. The real-child methods of the base adapter are the ones
 * overridden here, so getRealChildrenCount supplies both the child count and the number printed in
 * the header. Group and child ids are plain positions.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.HospitalCategoryEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.ui.widget.AnimatedExpandableListView;

import java.util.List;

/**
 * 全部医院列表的adapter
 * 
 * 
 */
public class HospitalExpandListviewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private List<HospitalCategoryEntity> listHospitalCategories;

    public HospitalExpandListviewAdapter(Context mContext, List<HospitalCategoryEntity> listHospitalCategories) {
        this.mContext = mContext;
        this.listHospitalCategories = listHospitalCategories;
    }

    /**
     * Swaps the backing list without notifying observers, so the view shows the new categories
     * only after the caller triggers a refresh or the list redraws.
     */
    public void setList(List<HospitalCategoryEntity> listHospitalCategories) {
        this.listHospitalCategories = listHospitalCategories;
    }

    @Override
    public int getGroupCount() {
        return listHospitalCategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listHospitalCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the category first and then its hospitals list, so childPosition must be below
        // that group's getRealChildrenCount.
        return listHospitalCategories.get(groupPosition).getHospitals().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses childPosition alone, so the first hospital of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Return a group view. You can load your custom layout here:
        // getGroup(groupPosition) returns the data item
        // convertView can be null
        ViewHolderGroup viewHolderGroup;

        // Return a group view. You can load your custom layout here
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_all_group, null);
            viewHolderGroup = new ViewHolderGroup();
            viewHolderGroup.iv_arrow = (ImageView) convertView.findViewById(R.id.hospital_all_group_arrow);
            viewHolderGroup.tv_district = (TextView) convertView.findViewById(R.id.hospital_all_group_district);
            viewHolderGroup.tv_childCount = (TextView) convertView.findViewById(R.id.hospital_all_childCount);
            convertView.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();

        }

        // “展开”状态下改变箭头样式（实际也可认为是选中状态）
        if (isExpanded) {
            viewHolderGroup.iv_arrow.setImageResource(R.drawable.expand);
        } else {
            viewHolderGroup.iv_arrow.setImageResource(R.drawable.expand_close);
        }
        viewHolderGroup.tv_district.setText(listHospitalCategories.get(groupPosition).getName());
        // Appending an empty string turns the count into text. Passing the int directly would make
        // setText treat it as a string resource id.
        viewHolderGroup.tv_childCount.setText(getRealChildrenCount(groupPosition) + "");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every hospital row is selectable, so child clicks are delivered for all of them.
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ViewHolderChild viewHolderChild;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_all_child, null);
            viewHolderChild = new ViewHolderChild();
            viewHolderChild.tv_hospitalName = (TextView) convertView.findViewById(R.id.hospital_all_child_hospitalName);
            viewHolderChild.tv_hospitallevel = (TextView) convertView
                    .findViewById(R.id.hospital_all_child_hospitalLevel);
            convertView.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) convertView.getTag();
        }
        // Name and level are read from the same hospital at groupPosition and childPosition. The
        // level text gets 医院 appended, so a level string of 三甲 reads 三甲医院.
        viewHolderChild.tv_hospitalName.setText(listHospitalCategories.get(groupPosition).getHospitals()
                .get(childPosition).getName());
        viewHolderChild.tv_hospitallevel.setText(listHospitalCategories.get(groupPosition).getHospitals()
                .get(childPosition).getLevelString() + "医院");

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Size of the group's hospital list. An empty category yields 0, shows 0 in its header and
        // expands to no rows.
        return listHospitalCategories.get(groupPosition).getHospitals().size();
    }

    /**
     * 
     * View控件集合
     * 
     * 
     */
    static class ViewHolderGroup {
        TextView tv_district;
        ImageView iv_arrow;
        TextView tv_childCount;
    }

    /**
     * Holds the two text views of a hospital row, so getRealChildView can rebind a recycled row
     * without searching its view tree again.
     */
    static class ViewHolderChild {
        private TextView tv_hospitalName;
        private TextView tv_hospitallevel;;
    }
}
