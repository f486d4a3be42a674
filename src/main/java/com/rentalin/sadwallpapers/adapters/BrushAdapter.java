/*
 * Shows brush images in a RecyclerView grid and reports taps on them. Each row inflates
 * brush_gridview_item, and Glide loads the brush's drawable resource into the row image with a
 * cross-fade. The view holder forwards clicks to the optional listener, passing the tapped Brush
 * and its position.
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
import com.rentalin.sadwallpapers.drawing.Brush;
import com.rentalin.sadwallpapers.listeners.OnItemClickListener;

import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

    public OnItemClickListener onItemClickListener;
    /**
     * Held by reference, not copied, so the item count and bindings follow whatever list the
     * caller passes in.
     */
    public List<Brush> brushes;
    Activity activity;

    public BrushAdapter(Activity activity, List<Brush> data) {
        this.brushes = data;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onClickLIstner) {
        onItemClickListener = onClickLIstner;
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brush_gridview_item, parent, false);
        BrushViewHolder myViewHolder = new BrushViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, final int listPosition) {
        final Brush brush = brushes.get(listPosition);

        // Boxing the id as Integer makes Glide treat it as a resource id, and passing the activity
        // ties the load to that activity's lifecycle.
        Glide.with(activity).load(Integer.valueOf(brush.drawableId))
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        public BrushViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // The holder is its own click listener, so each row view gets one listener when it is
            // created rather than one per bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap does nothing until setOnItemClickListener has been called, and the position is
            // read when the tap happens so it matches the row's current place.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, brushes.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }
}
