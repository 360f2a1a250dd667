/*
 * Lists orders. Each row is built from the order's source snapshot: level-two department with
 * doctor name, fee, hospital, and date with half-day. A status string from OrderUtil fills the
 * last field. That status also sets the colour of the whole row: the cancelled and completed
 * states grey out all five text fields, and any other state uses the normal text colour.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;

import java.util.List;

/**
 * 订单列表的adapter
 */
public class OrderAdapter extends BaseAdapter {
    private List<OrderEntity> listOrder;
    private Context mContext;

    public OrderAdapter(Context mContext, List<OrderEntity> listOrder) {
        this.mContext = mContext;
        this.listOrder = listOrder;
    }

    @Override
    public int getCount() {
        return listOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return listOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and its five TextViews cached in a ViewHolder
        // tag. A reused row takes its holder back from the tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_order, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_dept_doctor = (TextView) convertView.findViewById(R.id.order_tv_dept_doctor);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.order_tv_price);
            viewHolder.tv_hospital = (TextView) convertView.findViewById(R.id.order_tv_hospital);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.order_tv_date);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.order_tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderEntity orderEntity = listOrder.get(position);
        // Level-two department name and doctor name, joined by two spaces.
        viewHolder.tv_dept_doctor.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getRawLv2Name() + "  " +
                orderEntity.getSourceSnapshot().getDoctor().getName());
        // The fee follows the yuan sign as returned, with no number formatting. For example, fee
        // 50 shows "￥50".
        viewHolder.tv_price.setText("￥" + orderEntity.getSourceSnapshot().getFee());
        viewHolder.tv_hospital.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital().getName());
        // Formatted date, then one space, then the morning or afternoon marker from getAMorPM.
        viewHolder.tv_date.setText(orderEntity.getSourceSnapshot().getDateFormat() + " " +
                orderEntity.getSourceSnapshot().getAMorPM());

        // OrderUtil turns the order into a display string. The colour choice below compares that
        // string literally, so these literals must match what OrderUtil returns.
        String orderStatus = OrderUtil.getOrderStatus(orderEntity);
        viewHolder.tv_status.setText(orderStatus);
        // Rows that are cancelled ("已取消") or completed ("已完成") get textcolor_gray, and all others
        // get textcolor_normal. Each field's colour is set explicitly, because a recycled row may
        // still carry the previous order's colour.
        viewHolder.tv_status.setTextColor((orderStatus.equals("已取消") || orderStatus.equals("已完成")) ? mContext.getResources().getColor(R.color.textcolor_gray) : mContext.getResources().getColor(R.color.textcolor_normal));
        viewHolder.tv_dept_doctor.setTextColor((orderStatus.equals("已取消") || orderStatus.equals("已完成")) ? mContext.getResources().getColor(R.color.textcolor_gray) : mContext.getResources().getColor(R.color.textcolor_normal));
        viewHolder.tv_price.setTextColor((orderStatus.equals("已取消") || orderStatus.equals("已完成")) ? mContext.getResources().getColor(R.color.textcolor_gray) : mContext.getResources().getColor(R.color.textcolor_normal));
        viewHolder.tv_hospital.setTextColor((orderStatus.equals("已取消") || orderStatus.equals("已完成")) ? mContext.getResources().getColor(R.color.textcolor_gray) : mContext.getResources().getColor(R.color.textcolor_normal));
        viewHolder.tv_date.setTextColor((orderStatus.equals("已取消") || orderStatus.equals("已完成")) ? mContext.getResources().getColor(R.color.textcolor_gray) : mContext.getResources().getColor(R.color.textcolor_normal));

        return convertView;
    }

    static class ViewHolder {
        TextView tv_dept_doctor;
        TextView tv_price;
        TextView tv_hospital;
        TextView tv_date;
        TextView tv_status;
    }


}
