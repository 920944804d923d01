/*
 * Shows figure templates in a two-column staggered grid whose first row is a header container
 * holding an optional caller-supplied view above a category tab strip. Selecting a tab restyles
 * the tabs, stores a category code in selectedCategory and asks the presenter to observe the
 * template list again. The presenter then calls showMoulds, which sorts a copy of the list for
 * that category and either creates the adapter or swaps its data. The adapter shows the header
 * container at position 0 as a full-width item and shifts template positions by one. Item clicks
 * open the detail screen through the presenter, throttled to one every 500 ms.
 */
package com.torvetec.module.figureedit.ui.figure;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.retry.RetryView;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Desc: 模板列表界面.
 */
public class FigureListFragment extends RetryView implements FigureView {

    /**
     * Text colour of the selected tab label; tabUnselectedColor below is applied when the tab
     * loses selection.
     */
    private static final int tabSelectedColor = Color.parseColor("#FFA700");
    private static final int tabUnselectedColor = Color.parseColor("#A9A9A9");

    /**
     * Tab labels in display order; toCategory maps each index to a category code, so both must
     * change together.
     */
    private static final String tabTitles[] = new String[]{"热门", "豪车美女", "光圈", "风景"};

    private RecyclerView recyclerView;
    private MouldListAdapter adapter;

    private View headView;
    private LinearLayout headContainer;

    /**
     * Category code of the current tab, read by showMoulds when filtering; 0 until a tab is
     * selected.
     */
    private int selectedCategory = 0;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public IBasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_figure;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_container);
        // Two vertical columns; with gap handling off the manager does not rebalance columns by
        // itself, so the scroll listener below does it.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager
                .VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // No item animator, so the whole-list refreshes from showMoulds swap content without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int[] firstVisibleItem = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItem);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem[0] == 1 || firstVisibleItem[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        initHeaderTabs();
    }

    public FigurePresenter newPresenter() {
        // loadOnCreate is false, so the presenter does not observe on create; onViewCreated starts
        // the observation once the views exist.
        return new FigurePresenter(this, false);
    }

    /*
     * Callback: Presenter.loadMouldList
     */
    @Override
    public void showMoulds(List<FigureModel> data) {
        // The sort uses selectedCategory at delivery time, so a tab change followed by
        // reloadMoulds redraws the same list for the new category.
        if (presenter != null) {
            data = ((FigurePresenter) presenter).filterByCategory(selectedCategory, data);
        }

        if (adapter == null) {
            adapter = new MouldListAdapter(data);
            // headContainer is null when initHeaderTabs found no context; the adapter then has no
            // header row and no position shift.
            adapter.setHeadView(headContainer);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMoulds(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts observing templates after initViews has built the list and header.
        reloadMoulds();
    }

    /**
     * Replaces the caller's header view inside the header container. The old view is removed only
     * if it is still the first child. Before initHeaderTabs has run, the view is only stored, and
     * initHeaderTabs inserts it later.
     */
    public void setHeaderView(View view) {
        View oldHeadView = headView;
        headView = view;
        if (headContainer != null) {
            if (oldHeadView != null && headContainer.getChildAt(0) == oldHeadView) {
                headContainer.removeViewAt(0);
            }
            headContainer.addView(headView, 0, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    private void initHeaderTabs() {
        Context context = getContext();
        // Without a context no header is built, leaving headContainer null.
        if (context == null) return;

        headContainer = new LinearLayout(context);
        headContainer.setOrientation(LinearLayout.VERTICAL);
        if (headView != null) {
            // A header set earlier through setHeaderView goes above the tab strip.
            headContainer.addView(headView, 0, new LinearLayout.LayoutParams(-1, -2));
        }

        // tab splitters
        final View splitter = LayoutInflater.from(context).inflate(R.layout.layout_mould_splitter, (ViewGroup) rootView,
                false);
        // The splitter is inflated against rootView only for layout params; it is attached to
        // headContainer here, not to rootView.
        headContainer.addView(splitter, new LinearLayout.LayoutParams(-1, -2));

        final TabLayout tabs = splitter.findViewById(R.id.tab_splitter_container);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // TabLayout selects the first tab added, which fires onTabSelected while the loop
            // below builds the tabs; this flag lets that automatic selection pass without an
            // analytics event.
            private AtomicBoolean firstSelect = new AtomicBoolean(false);//是否第一次选中
            private final long animDuration = 200;
            private final TimeInterpolator interpolator = new DecelerateInterpolator();
            private float selectedScale;
            private float selectedOffset;

            {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float selectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, metrics);
                float unselectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
                selectedScale = selectedSize / unselectedSize;
                selectedOffset = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, metrics);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                int position = tab.getPosition();
                // Example: tapping the third tab, position 2, sets selectedCategory to 4 before
                // the reload re-sorts the list.
                selectedCategory = toCategory(position);
                reloadMoulds();

                //统计
                if (!firstSelect.compareAndSet(false,true)) {
                    AnalyticsReporter.reportEventWithValue("main_cuttpclassfy_a000", toReportIndex(position));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Tabs built without a custom view are skipped, since the indicator and label live in
            // the custom view.
            private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
                View customTabView = tab.getCustomView();
                if (customTabView == null) {
                    return;
                }

                // Selection fades the indicator in and enlarges, bolds and lifts the label;
                // unselection reverses each of these to alpha 0, scale 1 and offset 0.
                if (selected) {
                    final View indicator = customTabView.findViewById(R.id.v_indicator);
                    indicator.setVisibility(View.VISIBLE);
                    indicator.animate()
                            .setDuration(animDuration)
                            .setInterpolator(interpolator)
                            .alpha(1f)
                            .start();
                    final TextView textView = customTabView.findViewById(R.id.tv_text);
                    textView.setTextColor(tabSelectedColor);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.animate()
                            .setDuration(animDuration)
                            .setInterpolator(interpolator)
                            .translationY(selectedOffset)
                            .scaleX(selectedScale)
                            .scaleY(selectedScale)
                            .start();
                } else {
                    customTabView.findViewById(R.id.v_indicator).animate()
                            .setDuration(animDuration)
                            .setInterpolator(interpolator)
                            .alpha(0f)
                            .start();
                    final TextView textView = customTabView.findViewById(R.id.tv_text);
                    textView.setTextColor(tabUnselectedColor);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    textView.animate()
                            .setDuration(animDuration)
                            .setInterpolator(interpolator)
                            .translationY(0f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .start();
                }
            }

            // Maps tab positions 0 to 3 onto category codes 2 to 5; any other position gives 0.
            private int toCategory(int position) {
                int cat;
                switch (position) {
                    case 0:
                        cat = 2;//热门
                        break;
                    case 1:
                        cat = 3;//豪车美女
                        break;
                    case 2:
                        cat = 4;//光圈
                        break;
                    case 3:
                        cat = 5;//风景
                        break;
                    default:
                        cat = 0;
                        break;
                }
                return cat;
            }

            // Analytics uses 1-based tab numbers, for example position 0 is reported as 1.
            private int toReportIndex(int position) {
                return position + 1;
            }
        });

        // Each label goes into an item_splitter custom view, so updateTabStyle can find
        // v_indicator and tv_text in it.
        for (String title : tabTitles) {
            final View item = LayoutInflater.from(context).inflate(R.layout.item_splitter, tabs, false);
            ((TextView) item.findViewById(R.id.tv_text)).setText(title);
            TabLayout.Tab tab = tabs.newTab();
            tab.setCustomView(item);

            // If the custom view already has a parent, that parent's padding is zeroed so the item
            // fills the tab.
            ViewParent parent = item.getParent();
            if (parent instanceof View) {
                ((View) parent).setPadding(0, 0, 0, 0);
            }

            // Adding the first tab selects it, which already triggers a style update and a reload.
            tabs.addTab(tab);
        }
    }

    /**
     * Does nothing while no presenter exists; otherwise the presenter re-registers its observer
     * and the current list is delivered again through showMoulds.
     */
    private void reloadMoulds() {
        if (presenter != null) {
            ((FigurePresenter) presenter).observeMoulds();
        }
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {
    }

    @Override
    public void onResumeView() {

    }

    //LifecycleOwner 实现
    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The fragment scopes the presenter's LiveData observation, so updates arrive only while
        // it is active and stop when it is destroyed.
        return this;
    }

    /**
     * Adapter whose optional header occupies position 0 and whose templates fill positions 1 and
     * up; without a header the templates start at 0.
     */
    private class MouldListAdapter extends RecyclerView.Adapter<MouldListAdapter.MouldViewHolder> {

        private RoundedCorners cornerTransform;
        private int itemSpacing;

        private List<FigureModel> moulds;
        private View headView;

        private boolean headAttached = false;

        private MouldListAdapter(List<FigureModel> moulds) {
            // Sizes are fixed at construction; for example at density 2.0 the corner radius is 4dp
            // = 8px and the spacing is 9dp = 18px.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // cornerTransform
            float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            cornerTransform = new RoundedCorners((int) (cornerRadius + 0.5f));
            itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);

            this.moulds = moulds;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The flag keeps the spacing decoration from being added again if this adapter is
            // attached a second time.
            if (!headAttached) {
                headAttached = true;
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int pos = parent.getChildLayoutPosition(view);
                        int viewType = getItemViewType(pos);
                        if (viewType == MouldViewHolder.TYPE_HEAD_MOULD) return;

                        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        int spanIndex = layoutParams.getSpanIndex();
                        // With a header, span 0 gets left spacing and span 1 right spacing;
                        // without one, parity is 1 and the sides swap. With two spans, spanIndex %
                        // 2 is just the span index.
                        int parity = getItemViewType(0) == MouldViewHolder.TYPE_HEAD_MOULD ? 0 : 1;

                        if (spanIndex % 2 == parity) {
                            outRect.set(itemSpacing, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, itemSpacing, 0);
                        }
                    }
                });
            }
        }

        @Override
        public MouldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MouldViewHolder holder;
            if (viewType == MouldViewHolder.TYPE_HEAD_MOULD) {
                // The single shared headView backs the header holder, so the header view can sit
                // in only one row.
                if (headView == null) {
                    throw new IllegalStateException("MouldListAdapter onCreateViewHolder : headView is null");
                } else {
                    holder = new MouldViewHolder(false, headView);
                }
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_figure_moulds, parent,
                        false);
                // All template rows share one click listener, so the 500 ms throttle applies
                // across rows.
                view.setOnClickListener(itemClickListener);
                holder = new MouldViewHolder(true, view);
            }
            return holder;
        }

        //防两次点击间隔过快
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            // Starting at -1 makes the first click's interval larger than 500, so it always
            // passes.
            private long lastClickTime = -1;
            @Override
            public void onClick(View view) {
                long clickTime = System.currentTimeMillis();
                long interval = clickTime - lastClickTime;
                // Clicks within 500 ms of the last accepted click are dropped and do not move
                // lastClickTime.
                if (interval > 500) {
                    lastClickTime = clickTime;
                    // The holder was stored as the row's tag in its constructor, which gives the
                    // clicked row's figureId.
                    MouldViewHolder holder = (MouldViewHolder) view.getTag();
                    int figureId = holder.figureId;
                    ((FigurePresenter) presenter).openDetail(figureId, 502);
                    //统计
                    AnalyticsReporter.reportEventWithValue("main_cuttp_a000",figureId);
                }

            }
        };

        @Override
        public void onBindViewHolder(MouldViewHolder holder, int position) {
            if (getItemViewType(position) == MouldViewHolder.TYPE_HEAD_MOULD) {
                if (headView == null)
                    throw new IllegalStateException("MouldListAdapter onBindViewHolder : headView is null");

                // The header spans both columns at screen width with wrap-content height.
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams
                        (getResources().getDisplayMetrics().widthPixels, -2);
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                // Converts the adapter position to a list index by skipping the header row.
                position = headView != null ? position - 1 : position;
                FigureModel model = moulds.get(position);
                int width = recyclerView.getWidth();
                int w = width - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd();
                // Column width minus spacing; for example a 1080px list with no padding and 18px
                // spacing gives 540 - 18 = 522px.
                w = w / 2 - itemSpacing;

                holder.bind(FigureListFragment.this.context, w, model);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0, and only when a header is set, is the header type.
            if (headView != null && position == 0) {
                return MouldViewHolder.TYPE_HEAD_MOULD;
            }

            return MouldViewHolder.TYPE_NORMAL_MOULD;
        }

        @Override
        public int getItemCount() {
            // Header counts as one row; a null list adds nothing.
            int count = headView != null ? 1 : 0;
            count += moulds != null ? moulds.size() : 0;
            return count;
        }

        /**
         * Replaces the list reference without copying and redraws every row.
         */
        public void setMoulds(List<FigureModel> moulds) {
            this.moulds = moulds;
            notifyDataSetChanged();
        }

        public void setHeadView(View view) {
            headView = view;
            notifyDataSetChanged();
        }

        public class MouldViewHolder extends RecyclerView.ViewHolder {

            /**
             * Header holders skip the view lookups, so bind must only be called on
             * TYPE_NORMAL_MOULD holders.
             */
            final static int TYPE_NORMAL_MOULD = 2;
            final static int TYPE_HEAD_MOULD = 1;

            ImageView previewImage;
            ImageView vipMark;
            /**
             * Stays -1 until bind assigns the model's id.
             */
            int figureId = -1;

            MouldViewHolder(boolean isNormal, View itemView) {
                super(itemView);

                if (isNormal) {
                    previewImage = itemView.findViewById(R.id.iv_preview);
                    vipMark = itemView.findViewById(R.id.iv_vip_mark);
                    itemView.setTag(this);
                }
            }

            /**
             * Sizes the preview before loading. Its width is the column width minus the item's
             * horizontal padding, and its height is that width times the model's ratio value.
             * Example: 522px width, 9px padding per side and ratio 1.5 give 504 by 756px.
             */
            void bind(Context context, int width, FigureModel model) {
                figureId = model.getId();
                int paddingLeft = itemView.getPaddingLeft();
                int paddingRight = itemView.getPaddingRight();
                vipMark.setVisibility(model.isVipOnly() ? View.VISIBLE : View.GONE);

                ViewGroup.LayoutParams p = previewImage.getLayoutParams();
                p.width = width - paddingLeft - paddingRight;
                p.height = (int) (model.getRatioType().value * p.width);
                previewImage.setLayoutParams(p);

                ImageLoader.with(context)
                        .load(model.getListUrl())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transform(new CenterCrop(), cornerTransform)
                        .placeholder(R.drawable.img_placehold)
                        .dontAnimate()
                        .into(previewImage);
            }
        }
    }
}
