/*
 * Drag-only ItemTouchHelper callback: rows move up or down, never by long press or swipe, and each
 * step over another row is passed as two adapter positions to ItemTouchAdapter.onItemMove, whose
 * result tells the helper whether the move happened. Holders that implement ItemTouchViewHolder
 * hear when a drag picks them up and when it ends.
 */
package com.rentalin.sadwallpapers.util;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/* Drag-to-reorder for a vertical list; the drag starts from the row's handle */
public class ItemTouchCallbacks extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallbacks(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only when code calls startDrag on the helper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Swipe is off, so any non-idle state here is a drag; the idle call that ends it is left
        // to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super first resets the view's drag translation, then the holder clears its own look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }

    public interface ItemTouchAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public interface ItemTouchViewHolder {
        void onItemSelected();

        void onItemClear();
    }
}
