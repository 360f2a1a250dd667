/*
 * Fills a list with one row per search result, each showing getName of that result;
 * item_search_baike is inflated only when no view is recycled, and the row's TextView is then
 * reused through a holder tag.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;

import java.util.List;

/**
 * 百科联想搜索结果：每行显示一个条目的名称。
 */
public class SearchBaikeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so a caller that refills it and calls notifyDataSetChanged gets the new
     * rows; getCount reads its size live.
     */
    private List<BaikeSearchResultEntity> listResult;

    public SearchBaikeAdapter(Context mContext, List<BaikeSearchResultEntity> listResult) {
        this.mContext = mContext;
        this.listResult = listResult;
    }

    @Override
    public int getCount() {
        return listResult.size();
    }

    @Override
    public Object getItem(int position) {
        return listResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not an id of the result.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_baike, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.search_baike_tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(listResult.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name; //条目名称
    }
}
