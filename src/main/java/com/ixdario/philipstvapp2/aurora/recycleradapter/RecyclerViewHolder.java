/*
 * Caches the item view's children by id in a SparseArray, so repeated binds skip findViewById;
 * getTextView is the public way in.
 */
package com.ixdario.philipstvapp2.aurora.recycleradapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one item view of BaseRecyclerAdapter; the child views are looked up once and kept.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found is stored as null, and null counts as missing, so that id is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // An unchecked cast: asking for the wrong view type fails with ClassCastException where
        // the caller uses the result.
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }
}
