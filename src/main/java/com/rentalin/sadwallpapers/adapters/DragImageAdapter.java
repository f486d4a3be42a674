/*
 * Shows a list of image files that the user can reorder and trim, loading each row's file with
 * Glide. The path list passed to the constructor is stored, not copied, so drags (through
 * onItemMove) and cancel clicks change the caller's list directly. Pressing a row's layout or its
 * handle asks the registered OnStartDragListener to begin a drag, so dragging by touch starts only
 * after setDragStartListener has been called.
 */
package com.rentalin.sadwallpapers.adapters;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.util.ItemTouchCallbacks.ItemTouchAdapter;
import com.rentalin.sadwallpapers.util.ItemTouchCallbacks.ItemTouchViewHolder;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DragImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {
    /**
     * The caller's list, reordered and shrunk in place; its size is the item count.
     */
    private List<String> filePaths;
    private Context context;
    /**
     * While null, touch-downs are ignored and no drag starts.
     */
    private OnStartDragListener dragStartListener = null;

    public DragImageAdapter(Context context, List<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    public void setDragStartListener(OnStartDragListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    public String getItem(int i) {
        return filePaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the current position, so it belongs to the slot rather than to the file shown
        // there.
        return i;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swap exchanges only the two entries: moving 1 to 2 in [a,b,c] gives [a,c,b].
        Collections.swap(filePaths, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_gif, parent, false);
        RecyclerView.ViewHolder vh = new ImageViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Glide.with(context).load(new File(getItem(position))).into(imageHolder.imageView);
            // Set on every bind, so a recycled row always shows its cancel icon.
            imageHolder.cancelButton.setVisibility(View.VISIBLE);

            imageHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the bound position is stale after a drag, so use the current one
                    int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to an item, for example
                    // mid-removal, and removing at that index would throw.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    filePaths.remove(currentPosition);
                    // A full refresh rebinds every row, so each row's captured position matches
                    // the shortened list again.
                    notifyDataSetChanged();
                }
            });

            // The whole row layout and the separate handle both start a drag on touch-down.
            imageHolder.dragLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (dragStartListener != null) {
                            dragStartListener.onStartDrag(holder);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the layout's own touch
                    // handling still runs.
                    return false;
                }
            });

            imageHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (dragStartListener != null) {
                            dragStartListener.onStartDrag(holder);
                        }
                    }
                    // Also unconsumed, matching the row layout's listener.
                    return false;
                }
            });
        }
    }

    /**
     * Holds the row's views; its selection callbacks do nothing, so a row looks the same while
     * dragged.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public ImageView imageView, cancelButton, dragHandle;
        public LinearLayout dragLayout;

        public ImageViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image_view);
            cancelButton = (ImageView) v.findViewById(R.id.cancel);
            dragHandle = (ImageView) v.findViewById(R.id.touchg);
            dragLayout = (LinearLayout) v.findViewById(R.id.dragg);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
