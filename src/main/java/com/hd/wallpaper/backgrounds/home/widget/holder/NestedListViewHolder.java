/*
 * Row holder that wraps a whole inner RecyclerView (rv_list) and its adapter. The subclass's
 * buildAdapter supplies the adapter during construction. A tap on an inner item goes from
 * BaseListAdapter to onInnerItemClick, then to the Callback as the pair (this row's position,
 * inner position). Callers set the layout manager, decorations and callback, then feed each row's
 * list through bindList.
 */
package com.hd.wallpaper.backgrounds.home.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hd.wallpaper.backgrounds.home.widget.holder.base.BaseListAdapter;
import com.magicwallpaper.camera.R;

import java.util.List;

/**
 * Holder of a whole inner list (R.id.rv_list in its layout); a tapped inner item is reported with
 * this holder's own position.
 */
public abstract class NestedListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Must exist in the item layout; the constructor uses it at once.
     */
    private final RecyclerView listView;
    private final BaseListAdapter adapter;
    private Callback callback;

    public NestedListViewHolder(View itemView) {
        super(itemView);
        listView = itemView.findViewById(R.id.rv_list);
        // With nested scrolling off, the outer list does all the scrolling.
        listView.setNestedScrollingEnabled(false);
        // Runs inside the super-class constructor, before the subclass's field initializers, so
        // buildAdapter must not rely on subclass fields.
        adapter = buildAdapter();
        adapter.setOnItemClickListener(this::onInnerItemClick);
        listView.setAdapter(adapter);
    }

    protected abstract BaseListAdapter buildAdapter();

    /**
     * Must be called before the list can lay out anything; the constructor sets no layout manager.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        listView.setLayoutManager(layoutManager);
    }

    /**
     * Each call adds one more decoration, so a holder set up twice draws two.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        listView.addItemDecoration(decoration);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void bindList(List items) {
        // Replaces the adapter's list, which triggers a full refresh.
        adapter.setItems(items);
    }

    private void onInnerItemClick(int innerPosition) {
        if (callback != null) {
            // getAdapterPosition is read at tap time; it is RecyclerView.NO_POSITION (-1) while
            // the row is being removed.
            callback.onItemClick(getAdapterPosition(), innerPosition);
        }
    }

    public interface Callback {
        void onItemClick(int position, int innerPosition);
    }
}
