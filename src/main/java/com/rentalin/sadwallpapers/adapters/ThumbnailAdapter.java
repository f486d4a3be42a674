/*
 * Shows DrawableItem thumbnails in a RecyclerView, loading each item's drawable id with Glide and
 * a crossfade. Each row's holder listens for taps on the whole row. It forwards the tapped item
 * and its current adapter position to the OnEntryClickListener given through setClickListener.
 * Taps do nothing until a listener is set.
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

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * Kept by reference from the constructor; size and items are read from it on every call.
     */
    private ArrayList<DrawableItem> items;
    Activity activity;

    public void setClickListener(OnEntryClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * Null until setClickListener or a direct assignment sets it; the holder checks it on each
     * tap.
     */
    public OnEntryClickListener clickListener;

    public ThumbnailAdapter(Activity activity, ArrayList<DrawableItem> data) {
        this.items = data;
        this.activity = activity;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the text_raw_bg layout whatever viewType is.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_raw_bg, parent, false);
        ThumbnailViewHolder myViewHolder = new ThumbnailViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int listPosition) {

        // Glide requests are tied to the activity, and the crossfade fades each thumbnail in as it
        // loads.
        Glide.with(activity).load(items.get(listPosition).getDrawableId()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            // The holder itself is the row's click listener, set once when the holder is created.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows the row's current place in the
            // adapter rather than the one it had when bound.
            if (clickListener != null) {
                clickListener.onClick(v, items.get(getAdapterPosition()), getAdapterPosition());
            }

        }
    }

}
