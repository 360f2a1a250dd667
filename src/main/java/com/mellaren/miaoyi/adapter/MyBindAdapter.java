/*
 * Lists source types in a ListView. Each row shows the type's image and caption, plus one of two
 * action labels chosen by whether the type's code is in the bound-code list. setListBinded only
 * swaps the list reference, so the caller must also call notifyDataSetChanged before the rows
 * redraw. Taps on either label go to the OnBindClickListener with the row position, which indexes
 * straight into listSource.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 绑定列表的adapter
 */
public class MyBindAdapter extends BaseAdapter {
    /**
     * Row data. Its size is the row count, and each position indexes it directly.
     */
    private List<ConfigEntity.SourceTypeEntity> listSource;
    private Context mContext;
    /**
     * Codes of source types already bound. Each row's entity code is looked up in it with
     * contains.
     */
    private List<String> listBinded;
    private OnBindClickListener onBindClickListener;

    public MyBindAdapter(Context mContext, List<ConfigEntity.SourceTypeEntity> listSource,
                         List<String> listBinded, OnBindClickListener onBindClickListener) {
        this.mContext = mContext;
        this.listSource = listSource;
        this.listBinded = listBinded;
        this.onBindClickListener = onBindClickListener;
    }

    /**
     * Replaces the reference only. Rows already on screen keep their old label until the adapter
     * is notified.
     */
    public void setListBinded(List<String> listBinded) {
        this.listBinded = listBinded;
    }


    @Override
    public int getCount() {
        return listSource.size();
    }

    @Override
    public Object getItem(int position) {
        return listSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row can be recycled. In that case the layout is inflated and
        // its four views are cached in a ViewHolder stored as the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_binding, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.binding_img_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.binding_tv_name);
            viewHolder.tv_tobind = (TextView) convertView.findViewById(R.id.binding_tv_tobind);
            viewHolder.tv_binded = (TextView) convertView.findViewById(R.id.binding_tv_binded);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ConfigEntity.SourceTypeEntity stEntity = listSource.get(position);
        ImageLoaderUtil.getInstance(mContext).loadImage(stEntity.getImage(), viewHolder.iv_avatar, ImageLoaderUtil.optionsBind);
        viewHolder.tv_name.setText(stEntity.getCaption());

        // Each row shows exactly one of the two labels. Both branches set both visibilities
        // because a recycled row may carry the other state. For example, with bound list ["a"], an
        // entity with code "a" shows only the bound label.
        if (listBinded.contains(stEntity.getCode())) {
            viewHolder.tv_tobind.setVisibility(View.GONE);
            viewHolder.tv_binded.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_tobind.setVisibility(View.VISIBLE);
            viewHolder.tv_binded.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind, so the captured position is the row now shown
        // and not the one the recycled view showed before.
        viewHolder.tv_tobind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBindClickListener.onToBindClicked(v, position);
            }
        });

        viewHolder.tv_binded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindClickListener.onBindedClicked(v, position);
            }
        });


        return convertView;
    }

    static class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_tobind;
        TextView tv_binded;
    }

    /**
     * Callbacks for the two row labels. The position is the adapter position, an index into
     * listSource.
     */
    public interface OnBindClickListener {
        void onToBindClicked(View view, int position);

        void onBindedClicked(View view, int position);
    }
}
