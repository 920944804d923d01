package com.hd.wallpaper.backgrounds.home.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list item that binds one T and reports its clicks to an ItemListener.
 */
public abstract class ItemHolder<T> extends RecyclerView.ViewHolder {

    protected ItemListener listener;

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public abstract void bind(T data, int position);

    public interface ItemListener {
        void onItemClick(int position);

        void onTagClick(int position, int tagPosition);
    }
}
