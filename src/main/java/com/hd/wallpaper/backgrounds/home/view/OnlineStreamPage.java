/*
 * Loads pages of one module through HomePagedModel and keeps them as a flat list of rows for a
 * RecyclerView adapter. load chooses the source: the preloaded first page, the model's first page
 * or its next page. It subscribes on io and hands results to onPageLoaded on the main thread. The
 * loading disposable is shared state. It marks a running request, blocks further next-page loads
 * and is disposed by destroy or by a new first-page load. The adapter reads rows directly, and its
 * card and banner taps end in openDetail.
 */
package com.hd.wallpaper.backgrounds.home.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.hd.wallpaper.backgrounds.home.model.HomePagedModel;
import com.hd.wallpaper.backgrounds.home.preload.HomeDataPreloader;
import com.hd.wallpaper.backgrounds.home.widget.AutoRollBannerView;
import com.hd.wallpaper.backgrounds.home.widget.holder.NestedListViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.holder.StreamViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.holder.TitleViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.holder.adapter.SimpleViewHolder;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.view.widget.recyclerview.FixBugLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paged stream of one module: its banner children (layout 2) as banners, then its title and a
 * two-column stream of cards, one per other child module (a module without children is its own
 * card). Pull down reloads the first page, reaching the end loads the next one, and a tapped banner
 * or card opens the wallpaper detail with its contents.
 */
public class OnlineStreamPage extends SwipeRefreshLayout {

    /**
     * Children with this layout become banner rows instead of cards.
     */
    private static final int LAYOUT_BANNER = 2;
    /**
     * View types are chosen from a row's class in getItemViewType.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_STREAM = 2;

    private final RecyclerView listView;
    /**
     * A banner module, a title String or the card list of a stream.
     */
    private final List<Object> rows = new ArrayList<>();
    private int moduleId;
    private int entrance;
    private HomePagedModel pagedModel;
    /**
     * Non-null only while a request runs; next-page loads are skipped until it clears.
     */
    private Disposable loading;

    /**
     * Chains to the attrs constructor to build the list, then starts loading at once with entrance
     * 0.
     */
    public OnlineStreamPage(Context context, int moduleId) {
        this(context, (AttributeSet) null);
        setData(moduleId, 0);
    }

    public OnlineStreamPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new FixBugLinearLayoutManager(context));
        listView.setAdapter(new StreamPageAdapter());
        // Bottom scroll events can fire many times, but load(false) returns early while a request
        // runs, so only one next page is asked for. The rows check keeps an empty page from paging
        // before its first page arrives.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end of the list asks for the next page.
                if (!rows.isEmpty() && !recyclerView.canScrollVertically(1)) {
                    load(false);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pull-to-refresh cancels any running load and starts over from the first page.
        setOnRefreshListener(() -> load(true));
    }

    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * A new paged model restarts paging for the module. Old rows stay until the first page
     * arrives.
     */
    public void setData(int moduleId, int entrance) {
        this.moduleId = moduleId;
        this.entrance = entrance;
        pagedModel = new HomePagedModel(getContext(), moduleId);
        load(true);
    }

    public void scrollToPosition(int position) {
        listView.scrollToPosition(position);
    }

    /**
     * Preloads the ad shown when leaving a wallpaper this page opens.
     */
    public void loadAd() {
        InterstitialAd.getInstance().loadIfAbsent(BaseInterstitialAd.AdEntrance.SetWallPaperBackToFront);
    }

    public void uploadWpF000() {
        // The entrance is the event's value.
        AnalyticsReporter.reportEventWithValue("wp_f000", entrance);
    }

    /**
     * Disposing stops the running request so its result is never applied. load(true) also uses
     * this to cancel a next-page load in progress.
     */
    public void destroy() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }

    /**
     * Needs setData first, since pagedModel is null until then.
     */
    private void load(boolean firstPage) {
        if (pagedModel == null) {
            return;
        }
        if (firstPage) {
            destroy();
        } else if (loading != null) {
            return;
        }
        // take only returns a page for the first service module and only once. Any other case
        // falls through to the model.
        Observable<ModuleDataBean> source = firstPage ? HomeDataPreloader.getInstance().take(moduleId) : null;
        if (source == null) {
            source = firstPage ? pagedModel.loadFirstPage() : pagedModel.loadNextPage();
        }
        if (source == null) {
            // No page left.
            return;
        }
        // Only first-page loads show the refresh spinner.
        setRefreshing(firstPage);
        loading = source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> onPageLoaded(data, firstPage), this::onLoadFailed);
    }

    /**
     * Clearing loading first lets the next scroll ask for more. setPage records where paging
     * stands, so the model knows what comes next. A first page replaces all rows, and later pages
     * append. For example, children [A (layout 2), B, C] on the first page give rows [A, title,
     * [B, C]]. A next page with [D, E] then adds one more row, [D, E].
     */
    private void onPageLoaded(ModuleDataBean data, boolean firstPage) {
        loading = null;
        setRefreshing(false);
        pagedModel.setPage(data.getCurrentPage(), data.getLastPage());
        if (firstPage) {
            rows.clear();
        }
        List<ModuleDataBean> cards = new ArrayList<>();
        // Without children, the module itself is the only child. If its layout is 2 it becomes a
        // banner row and the card list stays empty.
        for (ModuleDataBean child : data.getChildmodules() == null ? Collections.singletonList(data) : data.getChildmodules()) {
            if (child.getLayout() == LAYOUT_BANNER) {
                rows.add(child);
            } else {
                cards.add(child);
            }
        }
        if (firstPage) {
            // The title goes after the banners, so first-page banners sit above it.
            rows.add(titleOf(data));
        }
        // Each page adds its own card list row, even when empty.
        rows.add(cards);
        listView.getAdapter().notifyDataSetChanged();
        // Posted after every page, first or next.
        EventManager.getInstance().post(new LoadDataEvent(moduleId));
    }

    private void onLoadFailed(Throwable throwable) {
        // Rows stay as they were. Clearing loading lets a later scroll or refresh try again.
        loading = null;
        setRefreshing(false);
    }

    private static String titleOf(ModuleDataBean module) {
        // Uses the copywriting title when present and non-empty, else the module name.
        return module.getCopywriting() != null && !TextUtils.isEmpty(module.getCopywriting().getTitle())
                ? module.getCopywriting().getTitle() : module.getModuleName();
    }

    @SuppressWarnings("unchecked")
    private void onCardClick(int row, int position) {
        // row indexes into rows and position into that row's card list. The cast holds because
        // only stream rows report card taps.
        ModuleDataBean card = ((List<ModuleDataBean>) rows.get(row)).get(position);
        // A card without contents does nothing. Otherwise the detail opens at its first content.
        if (card.getContents() != null) {
            openDetail(card.getContents(), 0, card.getModuleId());
        }
    }

    /**
     * Skips null contents and contents without info, and maps the tapped index into the filtered
     * list. For example, contents [c0 (no info), c1, c2] with index 2 give infos [i1, i2] and
     * start 1. If the tapped item has no info, start stays 0. With no infos left, nothing opens.
     */
    private void openDetail(List<ContentBean> contents, int index, int contentModuleId) {
        ArrayList<ContentInfoBean> infos = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < contents.size(); i++) {
            ContentInfoBean info = contents.get(i) == null ? null : contents.get(i).getContentInfo();
            if (info != null) {
                if (i == index) {
                    start = infos.size();
                }
                infos.add(info);
            }
        }
        if (!infos.isEmpty()) {
            WallPaperDetialActivity.startWithContentInfos(getContext(), infos,
                    infos.get(start).getTagIdString(), start, contentModuleId, entrance);
        }
    }

    private class StreamPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TitleViewHolder.TitleViewHolderFactory titleFactory = new TitleViewHolder.TitleViewHolderFactory();
        private final StreamViewHolder.StreamViewHolderFactory streamFactory = new StreamViewHolder.StreamViewHolderFactory();

        StreamPageAdapter() {
            // Card taps from every stream row go to onCardClick.
            streamFactory.setCallback(OnlineStreamPage.this::onCardClick);
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            // String rows are titles and List rows are card streams. Anything else is a banner
            // module.
            return row instanceof String ? TYPE_TITLE : row instanceof List ? TYPE_STREAM : TYPE_BANNER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return titleFactory.createHolder(parent.getContext(), parent);
            } else if (viewType == TYPE_STREAM) {
                return streamFactory.createHolder(parent.getContext(), parent);
            }
            // Banner rows take full width and their content's height.
            AutoRollBannerView bannerView = new AutoRollBannerView(parent.getContext());
            bannerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SimpleViewHolder<ModuleDataBean>(bannerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // Binding goes by the holder's class, not the view type. A holder that is neither
            // TitleViewHolder nor NestedListViewHolder is bound as a banner.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle((String) row);
            } else if (holder instanceof NestedListViewHolder) {
                ((NestedListViewHolder) holder).bindList((List) row);
            } else {
                ModuleDataBean module = (ModuleDataBean) row;
                AutoRollBannerView bannerView = (AutoRollBannerView) holder.itemView;
                bannerView.setTitle(titleOf(module));
                bannerView.setBanners(module.getContents());
                // A tapped banner index opens this module's contents under this module's id.
                bannerView.setListener(index -> openDetail(module.getContents(), index, module.getModuleId()));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
