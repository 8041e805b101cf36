/*
 * Adapts ItemTouchHelper gestures on a RecyclerView into three calls on a supplied callback: moves
 * during a drag, removal after a swipe, and completion when the interaction ends. Dragging and
 * swiping are both off until enabled through the setters. Drag may go in any of the four
 * directions, swipe only to the right.
 */
package com.ixdario.philipstvapp2.nextgen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTouchCallBack extends ItemTouchHelper.Callback {
    protected int NO_MOVEMENT_FLAG = 0;
    private final IRecyclerSwapAndMoveCallback mCallback;
    private boolean mIsItemSwipEnabled = false;
    private boolean mIsItemDragEnabled = false;

    public interface IRecyclerSwapAndMoveCallback {
        void onItemMoved(int fromPosition, int toPosition);
        void onDragComplete();
        void remove(int position);
    }

    public RecyclerViewTouchCallBack(IRecyclerSwapAndMoveCallback callBack) {
        mCallback = callBack;
    }

    public void setItemSwipEnabled(boolean enabled){
        mIsItemSwipEnabled = enabled;
    }

    public void setItemDragEnabled(boolean enabled){
        mIsItemDragEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled (){
        return mIsItemSwipEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled (){
        return mIsItemDragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true accepts every move, which makes ItemTouchHelper call onMoved with both
        // positions.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,  ItemTouchHelper.RIGHT);
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
         mCallback.onItemMoved(fromPos, toPos);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // ItemTouchHelper calls clearView when any drag or swipe interaction ends, so
        // onDragComplete also fires after a swipe.
        mCallback.onDragComplete();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the item is no
        // longer in the adapter, and that value is passed on unchanged.
        int position = viewHolder.getAdapterPosition();
        mCallback.remove(position);
    }

}
