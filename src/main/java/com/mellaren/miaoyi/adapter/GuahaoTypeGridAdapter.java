/*
 * Backs a grid of plain strings: getView inflates item_guahao_type only for a new view, caches its
 * TextView through the view's tag, and writes the string at that position unchanged.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;

import java.util.List;

/**
 * 挂号方式的网格（按医院挂号、按科室挂号等），每格显示一种方式的名称，顺序即列表的顺序。
 */
public class GuahaoTypeGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference and read on each call, so edits to it show after notifyDataSetChanged; it
     * must not be null.
     */
    private List<String> listTypes;

    public GuahaoTypeGridAdapter(Context mContext, List<String> listTypes) {
        this.mContext = mContext;
        this.listTypes = listTypes;
    }

    @Override
    public int getCount() {
        return listTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return listTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no view to recycle; otherwise the view was made here
        // and its tag is the holder, so the cast below holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guahao_type, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.guahao_type_tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_type.setText(listTypes.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_type; //挂号方式
    }
}
