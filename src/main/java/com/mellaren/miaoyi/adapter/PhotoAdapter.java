/*
 * Shows the selected photos in a RecyclerView, with an extra add-picture tile at the end while
 * fewer than nine are selected. getItemCount and onBindViewHolder share the same rule: with n < 9
 * photos there are n + 1 items, and position n is the add tile. Photo tiles and the add tile
 * report clicks to the same listener with their position, so the listener has to compare the
 * position with the list size to tell them apart.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellaren.miaoyi.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.entity.Photo;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The constructor replaces this initial list with the caller's list, held by reference.
     * Changes the caller makes show up once the adapter is notified.
     */
    private ArrayList<Photo> listPhotos = new ArrayList<>();
    /**
     * Drawable resource id shown on the add tile.
     */
    private int addPicId;
    private OnAddPicClickListener onAddPicClickListener;

    public PhotoAdapter(Context mContext, ArrayList<Photo> listPhotos, int addPicId, OnAddPicClickListener onAddPicClickListener) {
        this.listPhotos = listPhotos;
        this.mContext = mContext;
        this.addPicId = addPicId;
        this.onAddPicClickListener = onAddPicClickListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_selected, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // For example, with 3 photos, positions 0 to 2 load files and position 3 shows the add
        // drawable. With 9 photos the first condition fails, so every position loads a photo.
        if (listPhotos.size() < 9 && position == listPhotos.size()) {
            holder.ivPhoto.setImageResource(addPicId);
        } else {
            // Each photo path is a local file. Glide loads it as a file Uri, centre-cropped, with
            // a thumbnail at 10% of full size shown first.
            Uri uri = Uri.fromFile(new File(listPhotos.get(position).getPath()));
            Glide
                    .with(mContext)
                    .load(uri)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(0)
                    .error(0)
                    .into(holder.ivPhoto);
        }
        // Set on every bind, so the captured position matches the holder's current item.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onAddPicClickListener.onAddPicClicked(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add tile only below nine photos: 0 gives 1, 8 gives 9, and 9 gives
        // 9.
        return listPhotos.size() < 9 ? listPhotos.size() + 1 : listPhotos.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private View vSelected;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            vSelected = itemView.findViewById(R.id.v_selected);
            // Hides the selection overlay in the shared item layout. Nothing in this adapter shows
            // it again.
            vSelected.setVisibility(View.GONE);
        }
    }

    public interface OnAddPicClickListener {
        void onAddPicClicked(View view, int position);
    }
}
