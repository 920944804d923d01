/*
 * Adapter base for the inner lists of NestedListViewHolder. setItems swaps the list and refreshes.
 * Each bind sets a click handler that reports the row's current position to the listener.
 * Subclasses that override onBindViewHolder must call super to keep those clicks.
 */
package com.hd.wallpaper.backgrounds.home.widget.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Adapter of a nested list: holds items and reports a tapped item's position.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List items;
    private OnItemClickListener onItemClickListener;

    public void setItems(List items) {
        this.items = items;
        // A full refresh: every row rebinds, with no animation per item.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The listener field is read at click time, so a listener set after binding still gets the
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) if the row is being removed.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * A typed holder that binds one item and its position.
     */
    public abstract static class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T data, int position);
    }
}
