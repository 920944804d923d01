/*
 * Opens the wallpaper detail page on real content from the server's recommend module and exercises
 * its pages, like, set-as-home, the storage-permission download and the reward-ad unlock. The
 * static helpers openPopular, open, page and dialogButton are also used by the live-wallpaper
 * test. Each helper waits rather than asserting at once, since loading, downloads and dialogs
 * complete off the test thread. The tests share the static WallpaperManagerShadow fields, so the
 * set-home check resets them just before acting.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial;

import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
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

import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.calnenor.ad.commerce.ab.manager.AbManager;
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
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.reactivex.observers.TestObserver;

import standin.server.AbServer;
import standin.server.ContentServer;

/**
 * Job 10: a wallpaper opened from the recommend stream's "Popular" card (content stand-in): its pages, like,
 * setting it as home screen, download with and without the storage permission, and unlocking a paid one.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailTest {

    /**
     * Used both to grant the permission and as the permissions array passed back to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServers() {
        // The content server answers the recommend load in openPopular; the AB server answers
        // AbManager's load in the paid-wallpaper test.
        ContentServer.start();
        AbServer.start();
    }

    /**
     * Opens the detail as the stream does, on the popular wallpapers, and waits until it takes actions.
     */
    static WallPaperDetialActivity openPopular(int index) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestObserver<ModuleDataBean> recommend = new HomePagedModel(app, NetConfig.firstServiceId).loadFirstPage().test();
        // The model call is asynchronous; waiting for exactly one value makes values().get(0) safe
        // below.
        waitUntil(() -> recommend.valueCount() == 1);
        ArrayList<ContentInfoBean> infos = new ArrayList<>();
        // Child module 1 is the second child of the first page; each of its contents becomes one
        // detail page, which is why the adapter later reports 4 items.
        for (ContentBean content : recommend.values().get(0).getChildmodules().get(1).getContents()) {
            infos.add(content.getContentInfo());
        }
        Activity stream = Robolectric.setupActivity(Activity.class);
        // index both picks the starting item and gives the tag id passed with it: 0 is the free
        // page with mapid 9002, 2 the paid one with mapid 9004.
        WallPaperDetialActivity.startWithContentInfos(stream, infos, infos.get(index).getTagIdString(), index, 115027, 0);
        return open(shadowOf(stream).getNextStartedActivity());
    }

    public static WallPaperDetialActivity open(Intent intent) throws Exception {
        WallPaperDetialActivity activity = Robolectric.buildActivity(WallPaperDetialActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.rv_wallpapers);
        // Both conditions are needed: page() reads child 0, so a child must exist, and the state
        // manager must be enabled before clicks act.
        waitUntil(() -> pages.getChildCount() > 0 && WallpaperStateManager.getInstance(activity).isEnabled());
        return activity;
    }

    public static View page(WallPaperDetialActivity activity) {
        // getChildAt(0) is the first attached view, not adapter position 0; after scrollToPosition
        // it is the page scrolled to, which the Forest wait relies on.
        return ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getChildAt(0);
    }

    public static View dialogButton(WallPaperDetialActivity activity, String tag, int id) throws Exception {
        // Dialogs are added through a fragment transaction after the click, so the tag is polled
        // first; getView is read only after that wait.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id);
    }

    @Test
    public void pagesShowCountsLikeAndSetTheHomeScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        WallPaperDetialActivity activity = openPopular(0);
        RecyclerView pages = activity.findViewById(R.id.rv_wallpapers);
        // Four pages, one for each content of the first recommend page.
        assertEquals(4, pages.getAdapter().getItemCount());
        View page = page(activity);
        assertEquals("Lake", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("40", ((TextView) page.findViewById(R.id.tv_download_count)).getText().toString());
        TextView likes = page.findViewById(R.id.tv_like_count);
        assertEquals("12", likes.getText().toString());
        // The like updates the count at once, 12 to 13, and is stored: isLiked for 9002, the mapid
        // of page 0, reads it back.
        page.findViewById(R.id.iv_like).performClick();
        assertEquals("13", likes.getText().toString());
        assertTrue(WallpaperUtils.isLiked(activity, 9002).blockingGet());

        pages.scrollToPosition(1);
        // Scrolling settles with a later layout, so the name is polled until the first child shows
        // Forest.
        waitUntil(() -> "Forest".equals(((TextView) page(activity).findViewById(R.id.tv_name)).getText().toString()));

        // Reset just before the set, so home and lock reflect only this action; setStream in the
        // shadow stores the bitmap per flag, so tv_set_home must pass FLAG_SYSTEM only.
        WallpaperManagerShadow.reset();
        page(activity).findViewById(R.id.tv_download).performClick();
        dialogButton(activity, "wallpaperDetail_Download", R.id.tv_set_home).performClick();
        waitUntil(() -> activity.getString(R.string.set_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(WallpaperManagerShadow.home != null);
        assertNull(WallpaperManagerShadow.lock);
    }

    @Test
    public void downloadAsksForStorageShowsOwnMessageWhenDeniedAndSavesWhenGranted() throws Exception {
        // No grant here, so clicking iv_share leads to a permission request with code 4097 instead
        // of a download.
        WallPaperDetialActivity activity = openPopular(0);
        page(activity).findViewById(R.id.iv_share).performClick();
        assertEquals(4097, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The callback is invoked by hand in place of the system prompt; a denial must show the
        // page's own MessageDialog.
        activity.onRequestPermissionsResult(4097, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = (TextView) dialogButton(activity, "MessageDialog", R.id.dialog_message);
        assertEquals(activity.getString(R.string.request_storage_permission_for_download), message.getText().toString());

        // Granted in the shadow before the granted callback, so any later permission check agrees
        // with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(4097, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The file name comes from page 0's mapid, 9002; a non-zero length shows bytes were
        // written, and the success toast follows.
        waitUntil(() -> WallpaperUtils.getFile("wallpaper_9002.jpg").length() > 0);
        waitUntil(() -> activity.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidWallpaperIsUnlockedByTheRewardAdBeforeItsActions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The AB config of the stand-in turns the inner ads on, so the user is not VIP.
        AbManager.getInstance().load();
        // The AB answer arrives asynchronously, so isVip is polled until it turns false.
        waitUntil(() -> !Router.getService(IVipService.class).isVip());
        WallPaperDetialActivity activity = openPopular(2);
        assertEquals(activity.getString(R.string.unlock_wallpaper_by_reward_video_ad),
                ((TextView) page(activity).findViewById(R.id.tv_download)).getText().toString());

        // The page preloads the reward ad of a paid start page.
        waitUntil(() -> UnlockVIPFilterAd.getAdPosition(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture).isLoaded());
        // With the ad loaded, tv_download opens the unlock dialog instead of the download dialog,
        // which the null check confirms.
        page(activity).findViewById(R.id.tv_download).performClick();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wallpaperDetail_Download"));
        // Confirming runs the reward ad; the download dialog appears only after the unlock, so
        // waiting for its tv_save shows the actions opened.
        dialogButton(activity, "wallpaperDetail_Unlock", R.id.dialog_positive).performClick();

        dialogButton(activity, "wallpaperDetail_Download", R.id.tv_save);
        // The unlock is stored for 9004, the mapid of page 2.
        assertTrue(WallpaperUtils.isUnlocked(activity, 9004).blockingGet());
    }
}
