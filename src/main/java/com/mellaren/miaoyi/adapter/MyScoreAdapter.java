/*
 * Turns each history entry into a row of three texts: the reason as stored, the creation time
 * formatted through CommonUtil.formatMsgTime with the dateForYMD_HM pattern, and the signed delta.
 * A row is inflated from item_my_score only when none is recycled, and its three TextViews are
 * cached in a holder set as the view's tag.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.MyScoreEntity;
import com.mellaren.miaoyi.utils.CommonUtil;

import java.util.List;

/**
 * 我的积分明细：每行一次积分变化，显示原因、时间和增减的分数（获得的带"+"号）。
 */
public class MyScoreAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and never copied; its order is the row order.
     */
    private List<MyScoreEntity.HistoryEntity> listHistory;

    public MyScoreAdapter(Context mContext, List<MyScoreEntity.HistoryEntity> listHistory) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_score, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_reason = (TextView) convertView.findViewById(R.id.myscore_tv_reason);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.myscore_tv_date);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.myscore_tv_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyScoreEntity.HistoryEntity history = listHistory.get(position);
        viewHolder.tv_reason.setText(history.getReason());
        // getCreatedAt is passed on as is, so its form must be what formatMsgTime accepts.
        viewHolder.tv_date.setText(CommonUtil.formatMsgTime(history.getCreatedAt(), CommonUtil.dateForYMD_HM));
        // 例如获得10分显示"+10"，扣除5分显示"-5"
        int delta = history.getDelta();
        // A delta of 0 takes the else branch and shows "0" without a sign; negative values already
        // carry their minus from String.valueOf.
        viewHolder.tv_score.setText(delta > 0 ? "+" + delta : String.valueOf(delta));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_reason; //原因
        TextView tv_date; //时间
        TextView tv_score; //分数变化
    }
}
