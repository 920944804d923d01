/*
 * Provides the home-feed row that shows a titled, two-column staggered waterfall of module cards
 * inside a nested list. The factory inflates the row, installs a two-span vertical
 * StaggeredGridLayoutManager and a spacing decoration, and hands on its callback. StreamAdapter
 * then creates and binds one StreamItemViewHolder per ModuleDataBean. Each card gets a fixed
 * height: tall for local GIFs and even positions, short for odd positions. Its cover is loaded
 * only once the image view has been laid out.
 */
package com.hd.wallpaper.backgrounds.home.widget.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.home.widget.holder.base.BaseListAdapter;
import com.hd.wallpaper.backgrounds.util.DisplayUtils;
import com.hd.wallpaper.backgrounds.util.ImageUrlUtils;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.widget.RoundImageView;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;

public class StreamViewHolder extends NestedListViewHolder {

    public StreamViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected BaseListAdapter buildAdapter() {
        // Delegates to createAdapter so the adapter comes back typed as StreamAdapter rather than
        // the base type.
        return createAdapter();
    }

    protected StreamAdapter createAdapter() {
        return new StreamAdapter();
    }

    public static class StreamViewHolderFactory extends ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createHolder(Context context, ViewGroup parent) {
            // Forwards to the typed createViewHolder so callers holding this factory can get a
            // StreamViewHolder without a cast.
            return createViewHolder(context, parent);
        }

        public StreamViewHolder createViewHolder(Context context, ViewGroup parent) {
            StreamViewHolder holder =  new StreamViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_common_title_stream, parent, false));
            // Two spans stacked vertically; the decoration below assumes this two-column
            // arrangement when it picks sides.
            holder.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            holder.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // the first two items get no top gap
                    if(parent.getChildLayoutPosition(view) / 2 != 0) {
                        outRect.top = DensityUtils.dp2px(10);
                    } else {
                        outRect.top = 0;
                    }
                    // Horizontal gaps repeat every four positions: positions 0 and 3 get a 5dp
                    // right gap, while positions 1 and 2 get a 5dp left gap. For example, position
                    // 5 gives (5+1)%4 = 2, so it gets a left gap.
                    if((parent.getChildLayoutPosition(view) + 1) % 4 == 1 || (parent.getChildLayoutPosition(view) + 1) % 4 == 0) {
                        outRect.right = DensityUtils.dp2px(5);
                        outRect.left = 0;
                    } else {
                        outRect.left = DensityUtils.dp2px(5);
                        outRect.right = 0;
                    }
                }
            });
            // Passes the factory's callback to the holder so the row can report events outward.
            holder.setCallback(callback);
            return holder;
        }
    }

    public class StreamAdapter extends BaseListAdapter {

        @Override
        public StreamItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public StreamItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new StreamItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waterfall, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast is valid because createItemHolder is the only place this adapter builds
            // holders.
            bindItemHolder((StreamItemViewHolder) holder, position);
        }

        public void bindItemHolder(StreamItemViewHolder holder, int position) {
            // The base binding runs before the item-specific bind, so the base class's
            // per-position work is done first.
            super.onBindViewHolder(holder, position);
            holder.bind((ModuleDataBean) items.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Reports zero when no item list has been set, so an unbound adapter shows nothing
            // instead of failing.
            return items != null ? items.size() : 0;
        }

        public class StreamItemViewHolder extends ItemViewHolder<ModuleDataBean>  {

            private RoundImageView coverImage;
            private TextView nameText;
            private int tallHeight;
            private int shortHeight;

            public StreamItemViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.iv_wallpaper);
                nameText = itemView.findViewById(R.id.tv_name);
                // item heights derive from half the screen width
                float halfScreen = (DisplayUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dp2px(30))/2 + 0.5f;
                tallHeight = (int)(halfScreen / 1.05f + 0.5f);
                shortHeight = (int)(halfScreen / 1.5577f + 0.5f);
            }

            @Override
            public void bind(ModuleDataBean data, int position) {
                // A null item leaves the holder's previous image and text in place.
                if (data != null) {
                    String url = "";
                    // A nonzero local GIF id takes priority over any remote image. The card is
                    // then always tall, and url stays empty, so the remote-load branch below is
                    // skipped.
                    if (data.getLocalGifId() != 0) {
                        coverImage.setGif(true);
                        // The GIF resource id is stored on the view under a tag key, so code
                        // reading that tag can identify which local GIF the card shows.
                        coverImage.setTag(R.id.id_click_guild, data.getLocalGifId());
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                        lp.height = tallHeight;
                        coverImage.setLayoutParams(lp);
                        ImageLoader.with(itemView.getContext()).load(data.getLocalGifId()).placeholder(R.mipmap.wallpaper_placehold).error(R.mipmap.wallpaper_placehold).applyDefaultOptions().into(coverImage);
                    } else {
                        coverImage.setGif(false);
                        //根据类型区分信息
                        if (data.getDataType() == 1) {
                            if (data.getBannerInfo() != null) {
                                url = data.getBannerInfo().getBackImage();
                            } else if (!data.getChildmodules().isEmpty() && data.getChildmodules().get(0).getBannerInfo() != null) {
                                url = data.getChildmodules().get(0).getBannerInfo().getBackImage();
                            } else if (!data.getChildmodules().isEmpty() && !data.getChildmodules().get(0).getContents().isEmpty() && data.getChildmodules().get(0).getContents().get(0).getContentInfo() != null) {
                                // The preview URL is built with the image view's width at bind
                                // time, which is zero if the view has not been measured yet.
                                url = ImageUrlUtils.buildUrl(data.getChildmodules().get(0).getContents().get(0).getContentInfo().getPreview(), coverImage.getWidth());
                            }
                        } else if (data.getDataType() == 2) {
                            if (data.getContents() != null && !data.getContents().isEmpty() && data.getContents().get(0).getContentInfo() != null) {
                                url = ImageUrlUtils.buildUrl(data.getContents().get(0).getContentInfo().getPreview(), coverImage.getWidth());
                            } else if (data.getTags() != null && !data.getTags().isEmpty()) {
                                url = data.getTags().get(0).getPic();
                            } else if (data.getBannerInfo() != null) {
                                url =  data.getBannerInfo().getBackImage();
                            } else if (data.getDesigners() != null && !data.getDesigners().isEmpty()) {
                                url =  data.getDesigners().get(0).getBanner();
                            }
                        }
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                        // Parity of the adapter position alternates heights: even positions are
                        // tall and odd positions are short. This staggers the two columns.
                        if (getAdapterPosition() % 2 == 0) {
                            lp.height = tallHeight;
                        } else {
                            lp.height = shortHeight;
                        }
                        coverImage.setLayoutParams(lp);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        final String finalUrl = url;
                        // Loading waits for a layout pass. The listener removes itself only once
                        // the view has a positive width, but it starts a load on every pass it
                        // sees, including ones where the width is still zero.
                        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (coverImage.getWidth() > 0) {
                                    coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                ImageLoader.with(itemView.getContext()).load(finalUrl).placeholder(R.mipmap.wallpaper_placehold).error(R.mipmap.wallpaper_placehold).applyDefaultOptions().into(coverImage);
                            }
                        });
                    } else {
                        // The placeholder is set only for non-GIF items, because the GIF branch
                        // has already started its own load.
                        if (data.getLocalGifId() == 0) {
                            coverImage.setImageResource(R.mipmap.wallpaper_placehold);
                        }
                    }

                    String name = "";
                    if (data.getCopywriting() != null) {
                        name = data.getCopywriting().getTitle();
                    }
                    // Falls back to the module name when there is no copywriting or its title is
                    // empty.
                    if (TextUtils.isEmpty(name)) {
                        name = data.getModuleName();
                    }
                    nameText.setText(name);
                }
            }
        }
    }
}
