/*
 * Shows a two-column staggered grid of figure templates and opens a template's detail page on tap.
 * When launched with to_edit_page and an image Uri, it instead hands that image straight to the
 * editor and closes. The launch intent sets preUnlock, toEditPage and inputUri, and toEditPage
 * then makes initViews, onStart, onStop and showMoulds skip their list work. FigurePresenter
 * supplies templates through showMoulds and handles navigation, cache clearing and image
 * preloading. Taps on the navigation button and on items share one 500 ms click guard.
 */
package com.torvetec.module.figureedit.ui.figure;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.List;

public class FigureActivity extends CommonActivity implements FigureView {

    private RecyclerView recyclerView;
    private MultiStateLayout stateLayout;
    private FigureAdapter adapter;
    /**
     * Read from the pre_unlock extra; when true, showMoulds asks the presenter to preload the
     * template images.
     */
    private boolean preUnlock = false;
    /**
     * When true, the page only passes the image to the editor and never builds its list views.
     */
    private boolean toEditPage = false;
    private Uri inputUri = null;

    public FigureActivity() {

    }

    /**
     * Lets onStart skip clearCache on the first start and run it on every later one.
     */
    private boolean firstStart = true;

    /**
     * Posted one second after each start and removed in onStop.
     */
    private Runnable startedCheckTask = this::reportStarted;

    private Handler handler = new Handler(Looper.getMainLooper());

    private void reportStarted() {
        // Reports the list as shown only if the page is still started when the delayed task runs.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            AnalyticsReporter.reportCutListShow();
        }
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
        controller.setLeftTitle(getString(R.string.figure_module_name));
        controller.getLeftButton().setOnClickListener(this::onNavigationClick);
    }

    /**
     * Shared with FigureAdapter.onItemClick, so one guard covers navigation and item taps; the
     * value -1 lets the first tap through.
     */
    private long lastClickTime = -1L;
    private void onNavigationClick(View v) {
        long now = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted one are ignored: after a tap accepted at 1000, a
        // tap at 1400 is dropped and one at 1600 is accepted.
        if (now - lastClickTime <= 500) {
            return;
        }
        lastClickTime = now;
        exitPage(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        preUnlock = getIntent().getBooleanExtra("pre_unlock", false);
        toEditPage = getIntent().getBooleanExtra("to_edit_page", false);
        inputUri = getIntent().getParcelableExtra("key_input_image");
        // An edit launch without an image cannot continue, so the page shows a toast and closes
        // without the back event.
        if (toEditPage && inputUri == null) {
            showToast(getString(R.string.unknown_uri));
            //启动失败关闭页面
            exitPage(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure;
    }

    @Override
    public void initViews() {
        // In pass-through mode the list views are never looked up, so recyclerView and stateLayout
        // stay null, and showMoulds, onStart and onStop return early before touching list state.
        if (isToEditPage()) {
            return;
        }
        stateLayout = findViewById(R.id.msl_container);
        recyclerView = findViewById(R.id.rv_container);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // GAP_HANDLING_NONE stops the manager from moving items between columns on its own; the
        // scroll listener below does it at chosen moments.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // With no item animator, notifyDataSetChanged refreshes rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // One slot per column, each filled with that column's first fully visible
                // position.
                final int[] positions = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(positions);
                // 滚动到顶部附近时重新分配列，避免两列错位
                final boolean reassignSpans = newState == RecyclerView.SCROLL_STATE_IDLE
                        && (positions[0] == 1 || positions[1] == 1);
                if (reassignSpans) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
    }

    @Override
    public IBasePresenter providePresenter() {
        return newPresenter();
    }

    public FigurePresenter newPresenter() {
        return new FigurePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the launch intent. With a Uri present, the editor is opened and
        // this page closes without reporting a back event.
        if (toEditPage && inputUri != null) {
            ((FigurePresenter) presenter).openEditor(inputUri, -1);
            //跳转编辑界面后关闭页面
            exitPage(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isToEditPage()) {
            return;
        }
        // Cancelled in onStop, so a stop within one second means no show report.
        handler.postDelayed(startedCheckTask, 1000);
        // Every start after the first clears the cache.
        if (!firstStart) {
            ((FigurePresenter) presenter).clearCache();
        }
        firstStart = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isToEditPage()) {
            return;
        }
        handler.removeCallbacks(startedCheckTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 501 is the request code onItemClick passes to openDetail; a result code of 10 from that
        // page closes the list too.
        if (requestCode == 501) {
            if (resultCode == 10) {
                exitPage(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitPage(true);
    }

    @Override
    public void showMoulds(List<FigureModel> figures) {
        if (toEditPage) {
            return;
        }
        if (presenter != null) {
            // Filtering happens first, so preloading and the adapter both see only the filtered
            // list.
            figures = ((FigurePresenter) presenter).filterByCategory(1, figures);
        }

        if (preUnlock && presenter != null) {
            ((FigurePresenter) presenter).preloadImages(figures);
        }

        stateLayout.switchState(1);
        // The adapter is built once; later calls swap its list and refresh every row.
        if (adapter == null) {
            adapter = new FigureAdapter(figures);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.figures = figures;
            adapter.notifyDataSetChanged();
        }
    }

    public void onEmptyData() {

    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    private boolean isToEditPage() {
        return toEditPage;
    }

    /**
     * Only the back button and the navigation button pass true and report the back event.
     */
    private void exitPage(boolean reportBackEvent) {
        if (reportBackEvent) {
            AnalyticsReporter.reportCutListBack();
        }
        finish();
    }

    public class FigureAdapter extends RecyclerView.Adapter<FigureAdapter.FigureViewHolder> {

        private List<FigureModel> figures;
        private View.OnClickListener clickListener;
        private RoundedCorners cornerTransform;

        private FigureAdapter(List<FigureModel> figures) {
            this.figures = figures;
            // One listener instance is shared by all rows, and the tapped row is found through the
            // holder stored in the view tag.
            this.clickListener = this::onItemClick;
            DisplayMetrics metrics = FigureActivity.this.getResources().getDisplayMetrics();
            // 4 dp converted to pixels for the current density, for example 11 px at density 2.75.
            int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
            cornerTransform = new RoundedCorners(cornerRadius);
        }

        private void onItemClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime <= 500) {
                return;
            }
            lastClickTime = now;
            // The tag is the FigureViewHolder set in its constructor, and figureId is the id of
            // the model it last bound.
            int id = ((FigureViewHolder) v.getTag()).figureId;
            ((FigurePresenter) presenter).openDetail(id, 501);
            AnalyticsReporter.reportCutListAction(id);
        }

        @Override
        public FigureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_figure_moulds, parent, false);
            view.setOnClickListener(clickListener);
            return new FigureViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return figures == null ? 0 : figures.size();
        }

        @Override
        public void onBindViewHolder(FigureViewHolder holder, int position) {
            FigureModel model = figures.get(position);
            // Each column gets half the grid width without padding: 1080 px wide with 20 px
            // padding on each side gives 1040, so each cell gets 520.
            int width = recyclerView.getWidth() - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd();
            holder.bind(context, width / 2, model);
        }

        public class FigureViewHolder extends RecyclerView.ViewHolder {
            ImageView previewView;
            ImageView vipMarkView;

            /**
             * Stays -1 until bind sets the model's id.
             */
            int figureId = -1;

            FigureViewHolder(View itemView) {
                super(itemView);
                previewView = itemView.findViewById(R.id.iv_preview);
                vipMarkView = itemView.findViewById(R.id.iv_vip_mark);
                itemView.setTag(this);
            }

            void bind(Context context, int width, FigureModel model) {
                figureId = model.getId();
                vipMarkView.setVisibility(model.isVipOnly() ? View.VISIBLE : View.GONE);
                ViewGroup.LayoutParams params = previewView.getLayoutParams();
                // The image fills the cell minus the item's horizontal padding, and its height
                // follows the model's ratio: a 520 cell with 10 px padding on each side gives
                // width 500, and a ratio value of 1.5 gives height 750.
                params.width = width - itemView.getPaddingLeft() - itemView.getPaddingRight();
                params.height = (int) (model.getRatioType().value * params.width);
                previewView.setLayoutParams(params);
                // Centre-crops and then rounds the corners, and dontAnimate shows the image
                // without a fade once it is loaded.
                ImageLoader.with(context)
                        .load(model.getListUrl())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transform(new CenterCrop(), cornerTransform)
                        .placeholder(R.drawable.img_placehold).dontAnimate()
                        .into(previewView);
            }
        }
    }
}
