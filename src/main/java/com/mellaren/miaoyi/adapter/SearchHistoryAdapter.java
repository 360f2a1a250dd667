/*
 * Lists saved search keywords, one TextView row per string in list order, inflating
 * item_search_history only when no row is recycled and reusing its TextView through a holder tag.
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
 * 搜索历史：每行一个搜索过的关键词。
 * 列表按引用保存，调用方清空或重新填充后notifyDataSetChanged即可。
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read live by getCount and getView, so clearing it and calling notifyDataSetChanged empties
     * the list; it must not be null.
     */
    private List<String> listHistory;

    public SearchHistoryAdapter(Context mContext, List<String> listHistory) {
        this.mContext = mContext;
        this.listHistory = listHistory;
    }

    @Override
    public int getCount() {
        return listHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return listHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when an earlier keyword is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.search_history_tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The keyword is shown exactly as stored, with no trimming.
        viewHolder.tv_content.setText(listHistory.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_content; //搜索关键词
    }
}
