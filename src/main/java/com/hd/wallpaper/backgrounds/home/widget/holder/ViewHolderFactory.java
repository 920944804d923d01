package com.hd.wallpaper.backgrounds.home.widget.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Makes the holders of one row type; holders it makes report taps to callback.
 */
public abstract class ViewHolderFactory {

    protected NestedListViewHolder.Callback callback;

    public void setCallback(NestedListViewHolder.Callback callback) {
        this.callback = callback;
    }

    public abstract RecyclerView.ViewHolder createHolder(Context context, ViewGroup parent);
}
