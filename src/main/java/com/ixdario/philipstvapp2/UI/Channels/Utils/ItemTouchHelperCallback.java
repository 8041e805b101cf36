package com.ixdario.philipstvapp2.UI.Channels.Utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards every drag step to onItemMove so the list updates live. Reports the whole drag once, as
 * start to final position, through onItemMoved when the item is released.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchHelperAdapter adapter;
    private int fromPosition;
    private int toPosition;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        // -1 means no drag is in progress.
        fromPosition = -1;
        toPosition = -1;
        this.adapter = adapter;
    }

    /**
     * Set the movement direction flags: up and down for both dragging and swiping.
     * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
     * @param viewHolder   The ViewHolder for which the movement information is necessary.
     * @return movement flag with dragging and swiping declared.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // 3 is ItemTouchHelper.UP | DOWN (1 | 2), the same as dragFlags.
        return makeMovementFlags(dragFlags, 3);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only the first step of a drag records the start. A drag through 2→3→4 therefore ends as
        // onItemMoved(2, 4), not as each step.
        if (fromPosition == -1) {
            fromPosition = source.getAdapterPosition();
        }
        toPosition = target.getAdapterPosition();
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A touch with no move, or a drop back at the start, reports nothing.
        if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition) {
            adapter.onItemMoved(fromPosition, toPosition);
        }
        // Reset so the next drag records its own start.
        fromPosition = -1;
        toPosition = -1;
    }

    public interface ItemTouchHelperAdapter {

        /**
         * Called before item is dragged from one position to the other.
         * When a view is dragged, the adjacent View is updated.
         * @param fromPosition Source position
         * @param toPosition Target position
         */
        void onItemMove(int fromPosition, int toPosition);

        /**
         * Called after a view is moved in the RecyclerView and is not dragged anymore.
         * You're supposed to persist the view changes.
         * @param fromPosition Source position
         * @param toPosition target position
         */
        void onItemMoved(int fromPosition, int toPosition);

        /**
         * Called when an item in this RecyclerView is removed from its position.
         * @param position position of the removed view
         */
        void onItemDismiss(int position);
    }
}
