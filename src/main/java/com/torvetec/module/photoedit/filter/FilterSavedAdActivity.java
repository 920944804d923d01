/*
 * Full-screen screen shown after a save or a wallpaper change. It tries to show an interstitial ad
 * and closes when OK is pressed. The "type" extra set by start chooses the content: 1 gives the
 * saved title and text with the edit-saved ad entrance, and any other value gives the wallpaper
 * entrance. The filter ad manager is marked active in initViews and released in onDestroy, which
 * also broadcasts "SHOW_DIALOG".
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.torvetec.module.common.ad.AdListener;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.ad.FilterAdManager;

public class FilterSavedAdActivity extends CommonActivity implements AdListener {

    private TextView okButton;
    private FrameLayout adContainer;
    private BaseAdBean adData;

    /**
     * Used when no extra is present. Any value other than 1 takes the same branch as 2.
     */
    private int sourceType = 2;

    /**
     * With a null context nothing starts and no error is raised.
     */
    public static void start(Context context, int type) {
        if (context != null) {
            Intent intent = new Intent(context, FilterSavedAdActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setActive(true) in initViews.
        FilterAdManager.getInstance(null).release();
        if (adData != null) {
            adContainer.removeAllViews();
            adData = null;
        }
        // Sent on every destroy, whether the screen closes through OK or by other means.
        sendBroadcast(new Intent("SHOW_DIALOG"));
    }

    @Override
    public void initData(Bundle bundle) {
        // initViews reads sourceType, so the extra only takes effect if this runs first.
        if (getIntent() != null) {
            sourceType = getIntent().getIntExtra("type", 2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter_saved_ad_new;
    }

    @Override
    public void initViews() {
        okButton = findViewById(R.id.tv_ok);
        adContainer = findViewById(R.id.fl_ad_container);


        FilterAdManager.getInstance(this).setActive(true);
        // Only type 1 replaces the layout's title and content texts. The other type keeps the
        // layout's own texts.
        if (sourceType == 1) {
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.save_successed));
            ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.filter_saved_content));
            InterstitialAd.getInstance().tryShow(this, BaseInterstitialAd.AdEntrance.ImageOrVideoEditSaved);
        } else {
            InterstitialAd.getInstance().tryShow(this, BaseInterstitialAd.AdEntrance.SetWallPaper);
        }

    }

    @Override
    public void initListeners() {
        okButton.setOnClickListener(this::onOkClicked);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public BasePresenter providePresenter() {
        return null;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return null;
    }

    @Override
    public void initNavigationBar(NavigationBarController navigationBarController) {

    }

    @Override
    public void onAdLoaded(BaseAdBean baseAdBean) {

    }

    @Override
    public void onAdClicked(Object o) {

    }

    @Override
    public void onAdClosed(Object o) {

    }

    private void onOkClicked(View view) {
        // Closing leads to onDestroy, which releases the ad manager and sends the broadcast.
        finish();
    }
}
