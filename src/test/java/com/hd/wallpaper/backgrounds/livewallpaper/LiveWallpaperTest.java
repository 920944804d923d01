/*
 * Drives a video wallpaper from the detail page's download dialog to the live-wallpaper picker
 * intent. It then plays the system applying the app's wallpaper service and checks that the engine
 * plays the stored file, and finally checks the guide page's enter button. The first test uses the
 * static WallpaperManagerShadow fields and ShadowMediaPlayer registrations, so reset must come
 * before the live wallpaper is installed. The detail page is opened through WallpaperDetailTest's
 * helpers, which wait for a bound page and an enabled state manager before any click.
 */
package com.hd.wallpaper.backgrounds.livewallpaper;

import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.livewallpaper.guide.WallpaperGuideActivity;
import com.hd.wallpaper.backgrounds.util.WallpaperUtils;
import com.hd.wallpaper.backgrounds.wallpaperdetial.WallpaperDetailTest;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.ContentServer;

/**
 * Job 11: a video wallpaper set as this app's live wallpaper from the detail page, the service playing it and the
 * page hearing the result; the guide page the splash opens while no live wallpaper of the app is set.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any activity is built, so the requests the detail
        // page makes while opening have a server to answer.
        ContentServer.start();
    }

    @Test
    public void videoSetAsLiveWallpaperIsStoredPlayedAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so clicking the video download goes on to its dialog;
        // WallpaperDetailTest shows that without it the page first asks for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bean is parsed from JSON the way the server would send it; mapid 9100 is the number
        // the stored file name wallpaper_9100.mp4 is checked against below, so the two must change
        // together.
        ContentInfoBean video = new Gson().fromJson("{\"mapid\":9100,\"name\":\"Waves\",\"preview\":"
                + "\"https://primary.example/img/wp1.png\",\"videoUrl\":\"https://primary.example/img/wp2.png\"}", ContentInfoBean.class);
        Activity stream = Robolectric.setupActivity(Activity.class);
        // A bare Activity plays the caller; the intent it starts is read from its shadow and
        // handed to open, which builds the detail activity from it.
        WallPaperDetialActivity.startWithContentInfos(stream, new ArrayList<>(Collections.singletonList(video)), "", 0, 0, 0);
        WallPaperDetialActivity activity = WallpaperDetailTest.open(shadowOf(stream).getNextStartedActivity());

        WallpaperDetailTest.page(activity).findViewById(R.id.tv_download_video).performClick();
        WallpaperDetailTest.dialogButton(activity, "wallpaperDetail_Download", R.id.tv_set_live).performClick();
        AtomicReference<Intent> picked = new AtomicReference<>();
        // The download finishes asynchronously, so started-for-result intents are polled until one
        // with request code 1 appears; any other one polled meanwhile is discarded.
        waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 1) {
                picked.set(started.intent);
            }
            return picked.get() != null;
        });
        Intent picker = picked.get();
        ComponentName service = new ComponentName(app, SimpleLiveWallpaperService.class);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(service, picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The preference must already hold the file's URI when the picker opens, because the
        // engine later must play exactly this URI (checked against its data source below).
        Uri stored = new LiveWallpaperPrefs(app).getWallpaperUri();
        assertEquals(Uri.fromFile(WallpaperUtils.getFile("wallpaper_9100.mp4")), stored);

        // The system applies the chosen wallpaper and starts its engine.
        WallpaperManagerShadow.reset();
        // With the info cleared, the app must report its live wallpaper as not set, which shows
        // the check depends on the manager's answer.
        assertFalse(LiveWallpaperUtils.getInstance().isLiveWallpaperSet(app));
        // The app's own service is found through the wallpaper service interface it declares;
        // get(0) takes the first match and throws if none is declared.
        ResolveInfo resolved = app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        WallpaperManagerShadow.liveWallpaper = new WallpaperInfo(app, resolved);
        assertTrue(LiveWallpaperUtils.getInstance().isCurrentWallpaper(app));
        // Registers a 1000 ms media with no preparation delay for that data source, since the
        // shadow player rejects a source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, stored), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The create listener captures whichever MediaPlayer the engine builds, the test's only
        // handle on it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        SimpleLiveWallpaperService wallpaperService = Robolectric.setupService(SimpleLiveWallpaperService.class);
        // A surface from a real SurfaceView holder is what makes the engine create and start its
        // player here.
        wallpaperService.onCreateEngine().onSurfaceCreated(new SurfaceView(app).getHolder());

        assertEquals(DataSource.toDataSource(app, stored), shadowOf(player.get()).getDataSource());
        assertTrue(player.get().isPlaying());
        assertTrue(player.get().isLooping());
        // Awaited last because the success toast reaches the detail page asynchronously, after the
        // picker result.
        waitUntil(() -> activity.getString(R.string.set_successful).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guidePageLeadsToHome() {
        // setup runs create, start and resume so the button exists before the click.
        WallpaperGuideActivity guide = Robolectric.buildActivity(WallpaperGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_enter).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Both the started home intent and finishing are checked, so the guide leaves the back
        // stack once home opens.
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
