/*
 * Base adapter over a raw dataList. RecyclerView calls the three-argument onBindViewHolder, which
 * sets the row's click handler and then calls the two-argument one. Subclasses override that
 * two-argument method to fill their views. The item count follows dataList, and it is 0 while the
 * list is null.
 */
package com.hd.wallpaper.backgrounds.home.widget.holder.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Adapter over dataList. Every bind wires the item view's click to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setData only replaces this reference; the caller must call a notify method so the list
     * redraws.
     */
    protected List dataList;
    private OnItemClickListener onItemClickListener;

    public List getData() {
        return dataList;
    }

    public void setData(List data) {
        this.dataList = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The listener is captured when the row is bound. A listener set later reaches only rows
        // bound after that, and a null one clears the click handler.
        OnItemClickListener listener = onItemClickListener;
        holder.itemView.setOnClickListener(listener == null ? null
                : v -> listener.onItemClick(v, holder.getAdapterPosition()));
        // Empty by default; subclasses fill their views there.
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter made without setData shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
