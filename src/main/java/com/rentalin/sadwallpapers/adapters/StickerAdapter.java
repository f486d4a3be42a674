/*
 * Shows sticker images in a RecyclerView and reports taps on them. Rows inflate text_raw_sticker,
 * and Glide loads each DrawableItem's drawable resource into the row image with a cross-fade. The
 * holder passes the tapped item and its adapter position to the optional listener. It follows the
 * same pattern as the brush adapter but works on DrawableItem instead of Brush.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.listeners.OnEntryClickListener;
import com.rentalin.sadwallpapers.models.DrawableItem;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public OnEntryClickListener onItemClickListener;
    /**
     * Kept by reference, so the adapter shows the caller's list, and changes to that list need the
     * usual RecyclerView notify calls before they appear.
     */
    private ArrayList<DrawableItem> stickers;
    Activity activity;

    public StickerAdapter(Activity activity, ArrayList<DrawableItem> data) {
        this.stickers = data;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnEntryClickListener onClickLIstner) {
        onItemClickListener = onClickLIstner;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_raw_sticker, parent, false);
        StickerViewHolder myViewHolder = new StickerViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int listPosition) {
        final DrawableItem sticker = stickers.get(listPosition);

        // Integer.valueOf makes Glide load the id as an Android resource rather than as a string
        // path.
        Glide.with(activity).load(Integer.valueOf(sticker.getDrawableId()))
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image_sticker);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Taps do nothing until a listener is set, and the position is looked up at the moment
            // of the tap.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, stickers.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }
}
