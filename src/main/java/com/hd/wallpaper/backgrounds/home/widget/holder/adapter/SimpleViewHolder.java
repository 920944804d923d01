package com.hd.wallpaper.backgrounds.home.widget.holder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder for one T; subclasses find and fill their own views.
 */
public class SimpleViewHolder<T> extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
