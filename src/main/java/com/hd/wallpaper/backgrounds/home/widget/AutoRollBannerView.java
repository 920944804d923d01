/*
 * Shows a paged banner of ContentBean items with one dot per page and moves to the next page every
 * 3 seconds while the window is visible. setBanners must be called before start. The first start,
 * when the dot row is still empty, builds the dots, the adapter and the page listener from
 * mBanners. Each start then subscribes an interval timer whose ticks move the ViewPager forward,
 * wrapping to page 0 without animation. Dragging stops the timer through the page listener and
 * settling restarts it, while stop disposes the timer and clears the field so a later start can
 * make a new one.
 */
package com.hd.wallpaper.backgrounds.home.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.util.DisplayUtils;
import com.hd.wallpaper.backgrounds.util.ImageUrlUtils;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.log.HttpLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AutoRollBannerView extends FrameLayout {


    /**
     * Must be set before start, since its size fixes the number of dots, pages and offscreen
     * pages.
     */
    private List<ContentBean> mBanners;
    /**
     * Raw screen coordinates of the previous touch event, refreshed on DOWN and on each MOVE, so
     * distances below are per move and not since DOWN.
     */
    private int lastX;
    private int lastY;
    /**
     * Page whose dot is drawn selected; onPageSelected reads it to unselect the old dot before
     * overwriting it.
     */
    private int mCurIndex;
    /**
     * Non-null from start until stop; start checks it so only one timer subscription exists at a
     * time.
     */
    private DisposableObserver mDisposableObserver;
    private  BannerClickListener mListener;
    private TextView mTitleView;
    private LinearLayout mTabLayout;
    private ViewPager mViewPager;


    /**
     * DOWN asks the parent not to intercept, so the banner claims the gesture first; UP and CANCEL
     * give it back. Only MOVE falls through to the distance check below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getRawX();
                lastY = (int) ev.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }


        int dx = (int) Math.abs(ev.getRawX() - lastX);
        int dy = (int) Math.abs(ev.getRawY() - lastY);
        lastX = (int) ev.getRawX();
        lastY = (int) ev.getRawY();

        // A horizontal move of at least 15 px while the pager can scroll neither way, as with a
        // single page, is taken by this view and kept from the parent. Otherwise a vertical move
        // over 15 px lets the parent intercept again.
        if (dx >= 15 && (!mViewPager.canScrollHorizontally(1) && !mViewPager.canScrollHorizontally(-1))) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if (dy > 15) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(ev);
    }




    public AutoRollBannerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this view as root attaches the layout's views as children of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_roll_banner,this);
        mTitleView = view.findViewById(R.id.tv_title);
        mTabLayout = view.findViewById(R.id.ll_tabs);
        mViewPager = view.findViewById(R.id.viewpager);
        // Must run after the pager is found; it replaces the pager's internal scroller so every
        // page change takes the fixed duration.
        new FixedSpeedScroller(getContext()).attachToViewPager(mViewPager);
    }


    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setText(TextUtils.isEmpty(title)?"":title);
            mTitleView.setVisibility(VISIBLE);
        }
    }

    public List<ContentBean> getBanners() {
        return mBanners;
    }

    public void setBanners(List<ContentBean> banners) {
        mBanners = banners;
    }

    public BannerClickListener getListener() {
        return mListener;
    }



    public void setListener(BannerClickListener listener) {
        mListener = listener;
    }

    /**
     * Ties the timer to window visibility so pages don't roll while the window is hidden. The
     * guards in start and stop let both be called repeatedly.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }

    }

    /**
     * Precondition: mBanners is non-null, because the dot loop and the tick handler both read it.
     */
    public void start() {


        //第一次首设置tab
        if (mTabLayout.getChildCount() == 0) {//防止重复调用出现重复的点的问题
            for (ContentBean banner : mBanners) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_point, null);
                // A dot tap stops the timer and jumps to that dot's page. The IDLE state reached
                // after the scroll restarts the timer.
                view.setOnClickListener(v -> {
                    stop();
                    // The index is looked up at click time from the dot's place in the row.
                    int index = mTabLayout.indexOfChild(view);
                    // The shown page's dot scrolls nothing, so no idle state restarts the timer.
                    if (index == mViewPager.getCurrentItem()) {
                        start();
                    }
                    mViewPager.setCurrentItem(index);
                });
                mTabLayout.addView(view);
            }

            // Keeping every page alive means pages are kept instead of destroyed as the pager
            // moves, so each pre-inflated item view keeps its content.
            mViewPager.setOffscreenPageLimit(mBanners.size());
            mViewPager.setAdapter(new BannerPagerAdapter(mBanners));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    changeSelectTab(mCurIndex, position);
                    mCurIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    HttpLogger.log("jyj", "state=" + state);

                    // IDLE restarts and DRAGGING stops the timer, so rolling pauses under a finger
                    // and resumes 3 s after settling. After an automatic page change the timer
                    // still exists, so this start call does nothing.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        start();
                    }

                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        stop();
                    }

                }
            });
            // Marks dot 0 selected to match the pager's initial page.
            changeSelectTab(0, 0);
            mCurIndex = 0;
        }

        if (mDisposableObserver == null) {

            mDisposableObserver = new DisposableObserver<Object>() {
                @Override
                public void onNext(Object value) {

                    HttpLogger.log("jyj","当前线程为:" + Thread.currentThread().getName());

                    // With 4 banners, successive ticks go to pages 1, 2, 3, then 0. The jump back
                    // to 0 is instant.
                    int nextIndex = mViewPager.getCurrentItem() + 1;
                    if (nextIndex >= mBanners.size()) {
                        nextIndex = 0;
                    }
                    if(nextIndex == 0) {//轮询到第一间时不显示切换动画，防止出现从后面向前面滑动
                        mViewPager.setCurrentItem(nextIndex, false);
                    } else {
                        mViewPager.setCurrentItem(nextIndex);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };


            // The first tick comes after 3000 ms and then every 3000 ms. Ticks are delivered on
            // the main thread because onNext changes views.
            Observable.interval(3000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDisposableObserver);
        }

    }


    /**
     * Clearing the field is what lets the next start subscribe a new timer.
     */
    public void stop() {

        if (mDisposableObserver != null && !mDisposableObserver.isDisposed()) {
            mDisposableObserver.dispose();
        }
        mDisposableObserver = null;

    }

    /**
     * Indices without a child are skipped through the null checks, so a call with (0, 0) only
     * selects dot 0.
     */
    private void changeSelectTab(int oldIndex,int newIndex) {
        if (mTabLayout != null) {

            if (mTabLayout.getChildAt(oldIndex) != null) {
                ((ImageView)mTabLayout.getChildAt(oldIndex).findViewById(R.id.iv_point)).setImageResource(R.drawable.shape_point);
            }

            if (mTabLayout.getChildAt(newIndex) != null) {
                ((ImageView)mTabLayout.getChildAt(newIndex).findViewById(R.id.iv_point)).setImageResource(R.drawable.shape_point_selected);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }



    /**
     * One item view is inflated up front for each banner, a null one included, so views match the
     * page positions. Views are looked up by position and reused rather than recreated.
     */
    class BannerPagerAdapter extends PagerAdapter {

        private List<ContentBean> mBannerList;
        /**
         * Holds one view per banner, in list order, so a page position indexes its view directly.
         */
        private  List<View> mItemViews = new ArrayList<>();
        public BannerPagerAdapter(List<ContentBean> banners) {
            this.mBannerList = banners;
            for (ContentBean banner : mBannerList) {
                mItemViews.add(LayoutInflater.from(getContext()).inflate(R.layout.item_roll_banner, null));
            }
        }

        @Override
        public int getCount() {
            return mBannerList != null ? mBannerList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = null;
            if (mItemViews != null) {
                itemView = mItemViews.get(position);
                if (itemView != null) {
                    ImageView imageView = itemView.findViewById(R.id.iv_wallpaper);

                    // With no banner image URL, the content preview URL sized to the screen width
                    // is used. With neither, the placeholder shows.
                    ContentBean bean = mBannerList.get(position);
                    String imageUrl = bean == null ? null : bean.getBanner();
                    if (TextUtils.isEmpty(imageUrl) && bean != null && bean.getContentInfo() != null) {
                        imageUrl = ImageUrlUtils.buildUrl(mBannerList.get(position).getContentInfo().getPreview(), DisplayUtils.getScreenWidth(getContext()));
                    }

                    ImageLoader.with(getContext()).load(imageUrl)
                            .placeholder(R.mipmap.wallpaper_placehold)
                            .error(R.mipmap.wallpaper_placehold)
                            .centerCrop().into(imageView);
                    // The listener receives the page position, not the banner itself.
                    imageView.setOnClickListener(v -> onItemClick(position, v));


                    // Reads the outer mBanners rather than mBannerList; start builds the adapter
                    // from that same list.
                    ContentBean banner = mBanners.get(position);
                    String title = "";
                    String subTitle = "";

                    // Without copywriting, the title and description are set to empty text.
                    if (banner != null && banner.getCopywriting() != null) {
                         title =banner.getCopywriting().getTitle();
                         subTitle =banner.getCopywriting().getDescription();
                    }


                    ((TextView)itemView.findViewById(R.id.tv_title)).setText(title);
                    ((TextView)itemView.findViewById(R.id.tv_description)).setText(subTitle);
                    // The new and VIP badges are only updated when content info exists.
                    if ( banner == null || banner.getContentInfo() == null) {
                        //未查询到banner对应content,或content期数为空
                    } else {

                        itemView.findViewById(R.id.iv_new).setVisibility(banner.getContentInfo().getNewStatus() == 1?VISIBLE:GONE);

                        boolean isVip = Router.getService(IVipService.class).isVip();
                        // The VIP badge shows only to users who are not VIP, for content whose
                        // charge type is non-zero.
                        boolean isVipVisible = !isVip
                                && banner.getContentInfo().getChargetype()  != 0;
                        itemView.findViewById(R.id.iv_vip).setVisibility(isVipVisible ? VISIBLE : GONE);

                    }



                }
            }



            container.addView(itemView);
            return itemView;
        }


        private void onItemClick(int position,View view) {
            if (mListener != null) {
                mListener.onBannerClick(position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for this position from the pager; it stays in mItemViews and
            // is added again if the page is instantiated once more.
            container.removeView(mItemViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its item view, so identity comparison is enough.
            return view == o;
        }
    }


    // 固定ViewPager切换时长的Scroller
    private class FixedSpeedScroller extends Scroller {
        /**
         * Both startScroll overloads use this value and ignore the requested duration, including
         * the one ViewPager passes, so each page change lasts 1000 ms.
         */
        private int duration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }



        // 通过反射替换ViewPager内部的mScroller
        public void attachToViewPager(ViewPager viewPager) {
            try {
                // Depends on ViewPager's private field name. If the lookup fails, the stack trace
                // is printed and the pager keeps its own scroller.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives the position of the tapped page.
     */
    public interface BannerClickListener {
        void onBannerClick(int position);


    }
}
