package com.hd.wallpaper.backgrounds.livewallpaper.guide;

import android.content.Context;
import android.content.Intent;

import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

/**
 * Shown after the splash while no live wallpaper of this app is set: introduces the wallpapers and
 * leads on to the home.
 */
public class WallpaperGuideActivity extends CommonActivity<IBasePresenter> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WallpaperGuideActivity.class));
    }

    @Override
    public IBasePresenter providePresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper_guide;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.tv_enter).setOnClickListener(v -> {
            Router.navigate("/main", "/newHomeActivity");
            finish();
        });
    }
}
