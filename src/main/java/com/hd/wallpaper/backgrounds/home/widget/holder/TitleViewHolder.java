/*
 * Provides the list row that shows an optional text title, built through a factory that inflates
 * the title layout. The title view is hidden whenever the bound text is empty.
 */
package com.hd.wallpaper.backgrounds.home.widget.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.home.widget.holder.adapter.SimpleViewHolder;
import com.magicwallpaper.camera.R;

public class TitleViewHolder extends SimpleViewHolder<String> {

    private TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tv_title);
    }

    public void bindTitle(String titleProperty) {
        // Null and empty strings both hide the view with GONE, so the row takes no space. Any
        // later non-empty title makes the view visible again.
        if (TextUtils.isEmpty(titleProperty)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleProperty);
            title.setVisibility(View.VISIBLE);
        }
    }

    public static class TitleViewHolderFactory extends ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createHolder(Context context, ViewGroup parent) {
            // Forwards to the typed createViewHolder, so callers can get a TitleViewHolder
            // directly.
            return createViewHolder(context, parent);
        }

        public TitleViewHolder createViewHolder(Context context, ViewGroup parent) {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title, null));
        }
    }
}
