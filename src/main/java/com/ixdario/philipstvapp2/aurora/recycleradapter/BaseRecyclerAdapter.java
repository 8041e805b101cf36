/*
 * RecyclerView creates holders through onCreateViewHolder, which inflates the subclass's layout
 * for the view type and attaches one click listener to each holder. onBindViewHolder passes the
 * item at the position to bindData. The adapter holds the caller's list itself, so after changing
 * it the caller has to notify the adapter.
 */
package com.ixdario.philipstvapp2.aurora.recycleradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list the caller keeps: subclasses name the item layout and bind one item; a tap on
 * an item view is reported with its position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private final List<T> mData;
    private final LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(
                mInflater.inflate(getItemLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than when the holder is created, because the holder is
                // reused for other items. NO_POSITION, which appears while an item is being
                // removed or a layout is pending, is ignored.
                int position = holder.getAdapterPosition();
                if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, so onBindViewHolder is never asked to read from it.
        return mData == null ? 0 : mData.size();
    }
}
