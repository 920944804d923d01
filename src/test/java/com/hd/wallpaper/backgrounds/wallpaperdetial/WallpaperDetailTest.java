package com.hd.wallpaper.backgrounds.wallpaperdetial;

import static com.hd.wallpaper.backgrounds.home.view.WallpaperBrowseTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.home.model.HomePagedModel;
import com.hd.wallpaper.backgrounds.livewallpaper.WallpaperManagerShadow;
import com.hd.wallpaper.backgrounds.util.WallpaperUtils;
import com.hd.wallpaper.backgrounds.wallpaperdetial.manager.WallpaperStateManager;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.reactivex.observers.TestObserver;

import standin.server.ContentServer;

/**
 * Job 10: a wallpaper opened from the recommend stream's "Popular" card (content stand-in): its pages, like,
 * setting it as home screen, download with and without the storage permission, and unlocking a paid one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class WallpaperDetailTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /**
     * Opens the detail as the stream does, on the popular wallpapers, and waits until it takes actions.
     */
    static WallPaperDetialActivity openPopular(int index) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestObserver<ModuleDataBean> recommend = new HomePagedModel(app, NetConfig.firstServiceId).loadFirstPage().test();
        System.out.println(System.currentTimeMillis() + " OP0");
        waitUntil(() -> recommend.valueCount() == 1);
        System.out.println(System.currentTimeMillis() + " OP1");
        ArrayList<ContentInfoBean> infos = new ArrayList<>();
        for (ContentBean content : recommend.values().get(0).getChildmodules().get(1).getContents()) {
            infos.add(content.getContentInfo());
        }
        Activity stream = Robolectric.setupActivity(Activity.class);
        WallPaperDetialActivity.startWithContentInfos(stream, infos, infos.get(index).getTagIdString(), index, 115027, 0);
        return open(shadowOf(stream).getNextStartedActivity());
    }

    public static WallPaperDetialActivity open(Intent intent) throws Exception {
        System.out.println(System.currentTimeMillis() + " OP2");
        WallPaperDetialActivity activity = Robolectric.buildActivity(WallPaperDetialActivity.class, intent).setup().get();
        System.out.println(System.currentTimeMillis() + " OP3");
        RecyclerView pages = activity.findViewById(R.id.rv_wallpapers);
        waitUntil(() -> pages.getChildCount() > 0 && WallpaperStateManager.getInstance(activity).isEnabled());
        return activity;
    }

    public static View page(WallPaperDetialActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getChildAt(0);
    }

    public static View dialogButton(WallPaperDetialActivity activity, String tag, int id) throws Exception {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id);
    }

    @Test
    public void pagesShowCountsLikeAndSetTheHomeScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        System.out.println(System.currentTimeMillis() + " STEP " + 94);
        WallPaperDetialActivity activity = openPopular(0);
        System.out.println(System.currentTimeMillis() + " STEP " + 96);
        RecyclerView pages = activity.findViewById(R.id.rv_wallpapers);
        System.out.println(System.currentTimeMillis() + " STEP " + 98);
        assertEquals(3, pages.getAdapter().getItemCount());
        System.out.println(System.currentTimeMillis() + " STEP " + 100);
        View page = page(activity);
        System.out.println(System.currentTimeMillis() + " STEP " + 102);
        assertEquals("Lake", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        System.out.println(System.currentTimeMillis() + " STEP " + 104);
        assertEquals("40", ((TextView) page.findViewById(R.id.tv_download_count)).getText().toString());
        System.out.println(System.currentTimeMillis() + " STEP " + 106);
        TextView likes = page.findViewById(R.id.tv_like_count);
        System.out.println(System.currentTimeMillis() + " STEP " + 108);
        assertEquals("12", likes.getText().toString());
        System.out.println(System.currentTimeMillis() + " STEP " + 110);
        page.findViewById(R.id.iv_like).performClick();
        System.out.println(System.currentTimeMillis() + " STEP " + 112);
        assertEquals("13", likes.getText().toString());
        System.out.println(System.currentTimeMillis() + " STEP " + 114);
        assertTrue(WallpaperUtils.isLiked(activity, 9002).blockingGet());
        System.out.println(System.currentTimeMillis() + " STEP " + 116);

        pages.scrollToPosition(1);
        System.out.println(System.currentTimeMillis() + " STEP " + 119);
        waitUntil(() -> "Forest".equals(((TextView) page(activity).findViewById(R.id.tv_name)).getText().toString()));
        System.out.println(System.currentTimeMillis() + " STEP " + 121);

        WallpaperManagerShadow.reset();
        System.out.println(System.currentTimeMillis() + " STEP " + 124);
        page(activity).findViewById(R.id.tv_download).performClick();
        System.out.println(System.currentTimeMillis() + " STEP " + 126);
        dialogButton(activity, "wallpaperDetail_Download", R.id.tv_set_home).performClick();
        System.out.println(System.currentTimeMillis() + " STEP " + 128);
        waitUntil(() -> WallpaperManagerShadow.home != null);
        System.out.println(System.currentTimeMillis() + " STEP " + 130);
        assertNull(WallpaperManagerShadow.lock);
        System.out.println(System.currentTimeMillis() + " STEP " + 132);
        assertEquals(activity.getString(R.string.set_successful), ShadowToast.getTextOfLatestToast());
        System.out.println(System.currentTimeMillis() + " STEP " + 134);
    }

    @Test
    public void downloadAsksForStorageShowsOwnMessageWhenDeniedAndSavesWhenGranted() throws Exception {
        WallPaperDetialActivity activity = openPopular(0);
        page(activity).findViewById(R.id.iv_share).performClick();
        assertEquals(4097, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(4097, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = (TextView) dialogButton(activity, "MessageDialog", R.id.dialog_message);
        assertEquals(activity.getString(R.string.request_storage_permission_for_download), message.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(4097, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("DBG file " + WallpaperUtils.getFile("wallpaper_9002.jpg") + " toast=" + ShadowToast.getTextOfLatestToast());
        waitUntil(() -> WallpaperUtils.getFile("wallpaper_9002.jpg").length() > 0);
        waitUntil(() -> activity.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidWallpaperIsUnlockedByTheRewardAdBeforeItsActions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        WallPaperDetialActivity activity = openPopular(2);
        assertEquals(activity.getString(R.string.unlock_wallpaper_by_reward_video_ad),
                ((TextView) page(activity).findViewById(R.id.tv_download)).getText().toString());

        page(activity).findViewById(R.id.tv_download).performClick();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wallpaperDetail_Download"));
        dialogButton(activity, "wallpaperDetail_Unlock", R.id.dialog_positive).performClick();

        dialogButton(activity, "wallpaperDetail_Download", R.id.tv_save);
        assertTrue(WallpaperUtils.isUnlocked(activity, 9004).blockingGet());
    }
}
