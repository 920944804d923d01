/*
 * Home screen that hosts a figure-list fragment topped by an inflated header with a settings
 * button and a list of entrance tiles. Taps, back presses and relaunch intents go to the presenter
 * or to an exit flow. initViews inflates the header, and that must happen before onCreate passes
 * the header to the fragment. The presenter pushes entrance values through showEntrances, which
 * picks a horizontal snapping list for up to three entries and a two-column grid otherwise, then
 * feeds an adapter whose rows look up their art by position. Back opens a confirm dialog;
 * confirming shows the exit interstitial if it can and finishes the app once the main queue goes
 * idle.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.calnenor.ad.commerce.pool.InterstitialAdPool;
import com.hd.wallpaper.backgrounds.app.AppManager;
import com.hd.wallpaper.backgrounds.home.event.GuildHintEvent;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeGuildPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomeContract;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenter;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.figureedit.ui.figure.FigureListFragment;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import flow.frame.ad.requester.AdRequester;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 首页activity 展示四个入口
 */

public class NewHomeActivity extends CommonActivity implements HomeView, EntranceView,
        DialogFragmentInterface.OnDialogClickListener{

    /**
     * Rows are picked by adapter position, not by entrance value, and each row holds a label
     * string, a small corner icon, the front image and the back image, in that order.
     */
    private static final int[][] entranceConfigs = {
            /*
            {String label, int iconId, int front_id, int back_id},
            icon-label左上方的icon,front-入口的图标，back-入口背景图标
             */
            {R.string.function_old, R.mipmap.ic_old_small, R.mipmap.ic_entrance_old, R.mipmap.bg_entrance_old},
            {R.string.function_figure, R.mipmap.ic_figure_small, R.mipmap.ic_entrance_figure, R.mipmap.bg_entrance_figure},
            {R.string.function_filter, R.mipmap.ic_filter_small, R.mipmap.ic_entrance_filter, R.mipmap.bg_entrance_filter},
            {R.string.function_wallpaper, R.mipmap.ic_wallpaper_small, R.mipmap.ic_entrance_wallpaper, R.mipmap.bg_entrance_wallpaper},
    };

    /**
     * Inflated in initViews without being attached to the root; onCreate hands it to the figure
     * fragment, so it is still null there if initViews has not run.
     */
    private View headView;

    private RecyclerView entranceList;
    private EntranceAdapter adapter;

    /**
     * Created on the first switch to the horizontal list and only detached, not dropped, when the
     * grid takes over.
     */
    private EntranceSnapHelper snapHelper;
    /**
     * The decoration now on the list, kept so setEntranceDecoration can remove it before adding
     * the next one.
     */
    private RecyclerView.ItemDecoration entranceDecoration;

    @Override
    public IBasePresenter providePresenter() {
        // The handlers below cast the presenter to NewHomeContract, which holds because this
        // returns the NewHomePresenter built by newPresenter.
        return newPresenter();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initData(Bundle bundle) {
        // A separate guide presenter that also gets this activity as its view and is started here.
        new HomeGuildPresenter(this).start();
    }

    @Override
    public void initNavigationBar(NavigationBarController navigationBarController) {
    }

    @Override
    public void initViews() {
        final FrameLayout rootView = findViewById(R.id.fl_main_container);

        // The container is passed only so layout params resolve (attach is false); the header
        // reaches the screen through the fragment's setHeaderView.
        headView = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_home_head, rootView, false);

        headView.findViewById(R.id.v_setting).setOnClickListener(this::onSettingClick);
        entranceList = headView.findViewById(R.id.rv_main_entrance);
    }

    private void onSettingClick(View v) {
        ((NewHomeContract) presenter).openMore();
    }

    public NewHomeContract newPresenter() {
        return new NewHomePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_home;
    }

    @Override
    public void showEntrances(List<Integer> entrances) {
        // A null list is ignored, leaving the current layout and adapter as they are.
        if(entrances == null)return;
        // The layout is chosen before the adapter is set or refreshed, so rows bind against the
        // new manager and get the matching width. Example: three entrances give a horizontal list,
        // four give a two-column grid.
        applyLayout(entrances.size() <= 3);
        // The first call builds the adapter and wires clicks; later calls swap in the new list and
        // rebind every row.
        if(adapter == null) {
            adapter = new EntranceAdapter(entrances);
            adapter.setItemClickListener(this::onEntranceClick);
            entranceList.setAdapter(adapter);
        } else {
            adapter.setEntrances(entrances);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the entrance value stored as the row's tag, not the row's position.
     */
    private void onEntranceClick(int function) {
        ((NewHomeContract) presenter).openFunction(function);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the header built in initViews; the fragment returned is either new or the one
        // restored after recreation.
        attachFigureFragment(savedInstanceState).setHeaderView(headView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only relaunches of a running instance arrive here; the intent that first creates the
        // activity does not go through handleIntent.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; leaving always goes
        // through the exit dialog.
        showExitDialog();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int positionOfButton) {
        // Only the positive button starts the exit; any other button just dismisses the dialog
        // below.
        if(view.getId() == R.id.dialog_positive) {
            //退出广告
            boolean displayExitAd = InterstitialAd.getInstance().tryShowWithListener(this,
                    BaseInterstitialAd.AdEntrance.ExitApp, new AdRequester.AdRequestCallback() {
                @Override
                public void onAdClosed(AdRequester adRequester) {
                    finishOnIdle();
                }
            });
            // When an ad is shown, finishing waits for its onAdClosed callback; when
            // tryShowWithListener returns false, nothing will call back, so the finish is
            // scheduled here.
            if(!displayExitAd) {
                finishOnIdle();
            }
        }
        // Dismissed on every button, before the idle finish gets to run.
        dialog.dismiss();
    }

    /**
     * Adapter for the entrance tiles: a row's tag carries its entrance value for clicks, its
     * artwork comes from entranceConfigs by position, and its width follows whichever layout
     * manager the attached list has.
     */
    private static class EntranceAdapter extends RecyclerView.Adapter{

        private List<Integer> entrances;
        private OnItemClickListener itemClickListener;
        /**
         * Weak, so the adapter does not keep the list from being collected; cleared on detach,
         * which makes bindHolder skip sizing.
         */
        private WeakReference<RecyclerView> recyclerRef;
        /**
         * 150dp in pixels, computed on attach; at a density of 3.0 it is 450 px.
         */
        private int itemWidth;

        /**
         * One listener is shared by every row, so a single debounce window covers all tiles.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            // Starts at -1 so the first tap always passes the 500 ms check.
            private long lastClickTime = -1L;

            @Override
            public void onClick(View v) {
                final long now = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted one are dropped and do not move the
                // window. Example: taps at 1000, 1300 and 1600 ms fire at 1000 and 1600 only.
                if(now - lastClickTime > 500L) {
                    lastClickTime = now;
                    final Object data = v.getTag();
                    // A row that was never bound, or a missing listener, produces no callback.
                    if(itemClickListener != null && data instanceof Integer) {
                        itemClickListener.onItemClick((int) data);
                    }
                }
            }
        };

        EntranceAdapter(List<Integer> entrances) {
            this.entrances = entrances;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            recyclerRef = new WeakReference<>(recyclerView);
            itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                    recyclerView.getResources().getDisplayMetrics());
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            recyclerRef = null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_main_entrance, parent, false);
            view.setOnClickListener(clickListener);
            return new EntranceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EntranceViewHolder) holder, position);
        }

        /**
         * Typed wrapper over onCreateViewHolder, which always builds an EntranceViewHolder.
         */
        public EntranceViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return (EntranceViewHolder) onCreateViewHolder(parent, viewType);
        }

        public void bindHolder(EntranceViewHolder vh, int position) {
            // Set on every bind because recycled views would otherwise report the value of the row
            // they last showed.
            vh.itemView.setTag(entrances.get(position));
            vh.bindEntrance(position);
            final WeakReference<RecyclerView> ref = recyclerRef;
            // With no attached list, or one already collected, the item keeps the layout params it
            // was inflated with.
            if(ref == null)return;
            final RecyclerView recyclerView = ref.get();
            if(recyclerView == null)return;
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so the grid is excluded here
            // explicitly. In the horizontal list each tile gets the fixed itemWidth; in the grid
            // it fills its column.
            if(manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)) {
                vh.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else if(manager instanceof GridLayoutManager) {
                vh.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return entrances == null ? 0 : entrances.size();
        }

        void setEntrances(List<Integer> entrances) {
            this.entrances = entrances;
        }

        void setItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Holds the four views of a tile and also acts as a layout listener for the guide event.
         */
        private static class EntranceViewHolder extends RecyclerView.ViewHolder
                implements ViewTreeObserver.OnGlobalLayoutListener {

            TextView label;
            View icon;
            ImageView backImage, frontImage;

            public EntranceViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_label);
                icon = itemView.findViewById(R.id.v_icon);
                backImage = itemView.findViewById(R.id.iv_img_back);
                frontImage = itemView.findViewById(R.id.iv_img_front);
            }

            void bindEntrance(int position) {
                // position must be below the four rows of entranceConfigs; a fifth row would throw
                // ArrayIndexOutOfBoundsException.
                final int[] config = entranceConfigs[position];
                label.setText(config[0]);
                icon.setBackgroundResource(config[1]);
                frontImage.setImageResource(config[2]);
                backImage.setImageResource(config[3]);
                tagForGuild(position);
            }

            // 为需要引导提示的入口记录功能编号，布局完成后发送引导事件
            void tagForGuild(int position) {
                int guildFunction;
                // Only positions 0, 1 and 2 get a guide number (1, 3 and 2 in that order); every
                // other position gets none and registers no listener.
                switch (position) {
                    case 0:
                        guildFunction = 1;
                        break;
                    case 1:
                        guildFunction = 3;
                        break;
                    case 2:
                        guildFunction = 2;
                        break;
                    default:
                        guildFunction = -1;
                }
                if(guildFunction != -1) {
                    // Stored under its own tag key so it does not clash with the entrance value
                    // kept in the default tag.
                    itemView.setTag(R.id.id_click_guild, guildFunction);
                    // Registered on each bind of a guided row, so the event is posted after the
                    // next layout pass, once the tile has its size.
                    backImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
                }
            }

            @Override
            public void onGlobalLayout() {
                // Unregistered before posting so later layout passes do not post again.
                backImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                EventManager.getInstance().post(new GuildHintEvent());
            }
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }

    }

    /**
     * Snap helper that aligns the chosen item's leading edge with the list's padded start instead
     * of centring it, and does not snap once the last item is fully visible.
     */
    public static class EntranceSnapHelper extends LinearSnapHelper {

        /**
         * Each helper is created on first use and reused while the list keeps its layout manager.
         */
        private OrientationHelper verticalHelper, horizontalHelper;

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // An axis the manager cannot scroll stays at zero, so only the scrolling axis moves.
            int[] out = new int[2];
            out[0] = 0;
            out[1] = 0;

            if(layoutManager.canScrollHorizontally())
                out[0] = calculateDistance(targetView, getHorizontalHelper(layoutManager));

            if(layoutManager.canScrollVertically()){
                out[1] = calculateDistance(targetView, getVerticalHelper(layoutManager));
            }

            return out;
        }

        @Nullable
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Managers that are not linear fall back to LinearSnapHelper's own choice.
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.canScrollHorizontally()) {
                    return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    return findCenterView(layoutManager, getVerticalHelper(layoutManager));
                }
            } else {
                return super.findSnapView(layoutManager);
            }
        }

        private int calculateDistance(View targetView, OrientationHelper helper) {
            // Distance from the item's decorated start to the padded start. Example: a start of 40
            // px with 16 px padding gives 24, scrolling the item 24 px toward the start.
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }

        //判断第一个可见Item的主要部分是否可见，决定吸附到该Item还是下一个Item
        private View findCenterView(final RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                //屏幕中第一个出现的
                int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
                // When nothing is visible or the last item is fully shown, no snap view is
                // returned, so the list is left where the fling stopped.
                if (firstPos == -1 || isLastItem) {
                    return null;
                }
                // The first view is kept if at least half of its decorated size is still on screen
                // and its end is past zero. Example: a 400 px tile ending at 250 is kept; ending
                // at 150 it gives way to the next position.
                final View firstView = layoutManager.findViewByPosition(firstPos);
                //如果当前Item结束位置不小于自身尺寸的一半，则吸附到当前Item
                if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2
                        && helper.getDecoratedEnd(firstView) > 0) {
                    return firstView;
                } else {
                    //否则吸附到下一个Item
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        return null;
                    } else {
                        // The next position's view, which is null if that item is not laid out.
                        return layoutManager.findViewByPosition(firstPos + 1);
                    }
                }
            } else {
                return super.findSnapView(layoutManager);
            }
        }

        private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            // Rebuilt when the list gets a different manager, because a helper measures only
            // against the manager it was made with.
            if(verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager){
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            if(horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager){
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }
    }

    // 入口不超过3个时横向滑动展示，否则两列网格展示
    private void applyLayout(boolean linearLayout) {
        // Nothing is redone when the list already has the right kind of manager, so decorations
        // and the snap helper change only on an actual switch.
        final RecyclerView.LayoutManager manager = entranceList.getLayoutManager();
        if(linearLayout) {
            if(manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)) return;
            final LinearLayoutManager newManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            entranceList.setLayoutManager(newManager);
            // Each tile gets a 14sp gap on its left and none on the right.
            setEntranceDecoration(new RecyclerView.ItemDecoration() {

                private int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        14, getResources().getDisplayMetrics());

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(margin, 0, 0, 0);
                }
            });
            if(snapHelper == null) {
                snapHelper = new EntranceSnapHelper();
            }
            // Attached on each switch to the horizontal list, because the grid branch detaches it.
            snapHelper.attachToRecyclerView(entranceList);
        } else {
            if(manager instanceof GridLayoutManager) return;
            // Two columns, so positions 0 and 1 form the first row.
            final GridLayoutManager newManager = new GridLayoutManager(this, 2);
            entranceList.setLayoutManager(newManager);
            setEntranceDecoration(new RecyclerView.ItemDecoration() {

                private int sideSpacing, verticalSpacing;

                {
                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    sideSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            20, dm);
                    verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            6, dm);
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    final int position = parent.getChildLayoutPosition(view);
                    // Rows after the first get a 6sp top gap; positions 0 and 1 get none.
                    final int top = position > 1 ? verticalSpacing : 0;
                    // Even positions sit in the left column with 20sp outside and 10sp inside,
                    // mirrored for the right column, so the middle gap (10 + 10) equals each outer
                    // margin.
                    if(position % 2 == 0) {
                        outRect.set(sideSpacing, top, sideSpacing / 2, 0);
                    } else {
                        outRect.set(sideSpacing / 2, top, sideSpacing, 0);
                    }
                }
            });
            if(snapHelper != null) {
                // Detaching stops snapping in the grid; the instance is kept for a later switch
                // back.
                snapHelper.attachToRecyclerView(null);
            }
        }
    }


    // The decoration of the previous layout goes, so the spacing does not add up on each switch.
    private void setEntranceDecoration(RecyclerView.ItemDecoration decoration) {
        if (entranceDecoration != null) entranceList.removeItemDecoration(entranceDecoration);
        entranceDecoration = decoration;
        entranceList.addItemDecoration(decoration);
    }

    //推送等唤起APP时在onNewIntent中处理
    private void handleIntent(Intent intent) {
        // Returns for a null intent, a missing or empty "data" extra, or when no presenter exists
        // yet; otherwise opens function 3 whatever the extra holds.
        if(intent == null) return;
        if(TextUtils.isEmpty(intent.getStringExtra("data"))) return;
        if(presenter == null) return;
        ((NewHomeContract) presenter).openFunction(3);
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        //提前加载需要显示的退出广告
        InterstitialAdPool pool = InterstitialAd.getInstance().getAdPosition(BaseInterstitialAd.AdEntrance.ExitApp);
        // Loads the exit ad only when its pool is not ready, so it may be ready by the time the
        // user confirms.
        if(!pool.isReady()) {
            pool.load();
        }


        // Shown under the activity's simple class name as its tag.
        new CommonAlertDialog.Builder()
                .message(getString(R.string.app_exist_confirm_dialog_title))
                .positiveButton(getString(android.R.string.ok),R.drawable.bg_white_contour_ring)
                .negativeButton(getString(android.R.string.cancel),R.drawable.bg_yellow_ring)
                .show(this
                        ,NewHomeActivity.class.getSimpleName());
    }

    private void finishOnIdle() {
        // Runs once the main queue has no pending messages, so the dialog dismissal and other
        // queued work finish first; returning false unregisters the handler, so it runs once.
        Looper.myQueue().addIdleHandler(() -> {
            finish();
            AppManager.exitApp();
            return false;
        });
    }


    /**
     * attach 主图的显示界面
     * @param savedInstanceState
     */
    private FigureListFragment attachFigureFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        FigureListFragment figureFragment = null;
        String tag = FigureListFragment.class.getSimpleName();
        // A fresh start adds a new fragment under the class-name tag.
        if(savedInstanceState == null) {
             figureFragment = new FigureListFragment();
            transaction.add(R.id.fl_main_container, figureFragment, tag);
        } else {
            // After recreation the fragment manager restores the old fragment under the same tag,
            // so it is reused and shown or reattached if it was left hidden or detached.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment instanceof FigureListFragment) {
                figureFragment = (FigureListFragment) fragment;
                if(fragment.isHidden()) {
                    transaction.show(fragment);
                } else if(fragment.isDetached()) {
                    transaction.attach(fragment);
                }
            } else {
                // Anything else under the tag, or nothing at all, is replaced by a new fragment.
                figureFragment = new FigureListFragment();
                if(fragment != null) transaction.remove(fragment);
                transaction.add(R.id.fl_main_container, figureFragment, tag);
            }
        }
        // commit is asynchronous, so the returned fragment may not be added yet when the caller
        // sets its header.
        transaction.commit();
        return figureFragment;
    }

}
