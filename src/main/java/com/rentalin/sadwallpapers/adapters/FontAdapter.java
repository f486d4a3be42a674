/*
 * Lists font choices in a RecyclerView, with each row's label drawn in the font it stands for. The
 * data are asset paths, and binding builds a Typeface from the row's asset. A tap hands the path
 * and the position to the optional listener.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.listeners.OnNameClickListener;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public OnNameClickListener onItemClickListener;
    private ArrayList<String> fonts;
    Activity activity;

    public FontAdapter(Activity activity, ArrayList<String> data) {
        this.fonts = data;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnNameClickListener onClickLIstner) {
        onItemClickListener = onClickLIstner;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_view_raw_text, parent, false);
        FontViewHolder myViewHolder = new FontViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int listPosition) {
        // Labels are 1-based: position 0 shows "Font 1" and position 2 shows "Font 3".
        holder.textView.setText("Font " + (listPosition + 1));
        // Each string must be a path inside the app's assets, and a new Typeface is created from
        // it on every bind.
        holder.textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(listPosition)));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        public FontViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Without a listener the tap is ignored; the listener receives the asset path, not the
            // label text.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, fonts.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }
}
