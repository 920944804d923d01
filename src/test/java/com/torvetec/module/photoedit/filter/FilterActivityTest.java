/*
 * Exercises FilterActivity against the catalogue from ContentServer and the AB answer from
 * AbServer, both started once per class. The first test lists the catalogue, opens a locked Art
 * filter as a non-VIP user, unlocks it through the reward-video dialog, checks that the frame is
 * drawn, then confirms and reads the result intent. The second seeds a cached catalogue with no
 * usable filter list and expects the error layout. dialog finds whichever DialogFragment is
 * currently showing.
 */
package com.torvetec.module.photoedit.filter;

import static com.torvetec.module.photoedit.PhotoEditSupport.clickText;
import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.photoedit.PhotoEditSupport;
import com.torvetec.module.photoedit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.AbServer;
import standin.server.ContentServer;

/**
 * Job 6: the filter page with the content stand-in's catalog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    @BeforeClass
    public static void servers() {
        ContentServer.start();
        AbServer.start();
    }

    @Test
    public void listsCatalogUnlocksArtFilterByRewardAndReturnsPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("filterActivity_key_uri", PhotoEditSupport.photo(1));
        FilterActivity page = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView catalogs = page.findViewById(R.id.filer_catalogue);
        RecyclerView filters = page.findViewById(R.id.filter_selector);
        // Classic, Art, Sketch (built here) and 变老, with Sketch first
        waitUntil(() -> catalogs.getAdapter().getItemCount() == 4 && filters.getAdapter().getItemCount() == 5);

        // A user with ads on (the AB stand-in's answer) is not VIP, so the filters stay locked
        AbManager.getInstance().load();
        // Reloading the AB answer makes the user non-VIP, so the Art filters stay locked when
        // tapped.
        waitUntil(() -> !Router.getService(IVipService.class).isVip());
        clickText(page, "Art");
        clickText(page, "Dragon");
        // The click loaded the reward video; OK once it is in shows it
        waitUntil(() -> dialog(page) != null
                && UnlockVIPFilterAd.getAdPosition(UnlockVIPFilterAd.AdEntrance.UnlockFilter).isLoaded());
        // OK is pressed only once the dialog is showing and the reward ad reports loaded.
        dialog(page).getDialog().findViewById(R.id.dialog_positive).performClick();

        // Unlocked by the reward ad, the art frame is laid over the picture
        ImageView image = page.findViewById(R.id.filter_gpu_image);
        // The photo's corner at (5,5) is the blue background (30,60,160), so red above 150 with
        // blue below 80 shows that the frame now covers it.
        waitUntil(() -> {
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            return Color.red(shown.getPixel(5, 5)) > 150 && Color.blue(shown.getPixel(5, 5)) < 80;
        });

        // Confirming finishes the page with RESULT_OK and an intent whose data points at a written
        // file.
        clickText(page, page.getString(android.R.string.ok));
        waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(new File(result.getData().getPath()).isFile());
        // is_use_vip is true because the chosen filter was a locked one, opened by the reward ad.
        assertTrue(result.getBooleanExtra("is_use_vip", false));
    }

    @Test
    public void aCatalogWithNoFilterListsShowsTheLoadError() throws Exception {
        // Today's cached catalog holds only a module of another layout, which the page leaves out
        FilterModel model = new FilterModel(RuntimeEnvironment.getApplication());
        // FilterRemoteSource is an inner class, so it is created through a FilterModel instance.
        // handleResponse stores the JSON as the cached catalogue for fifthServiceId before the
        // page opens.
        model.new FilterRemoteSource(RuntimeEnvironment.getApplication()).handleResponse(NetConfig.fifthServiceId,
                "{\"data\":{\"" + NetConfig.fifthServiceId + "\":{\"moduleId\":" + NetConfig.fifthServiceId
                        + ",\"moduleName\":\"Filters\",\"dataType\":1,\"layout\":4,\"childmodules\":"
                        + "[{\"moduleId\":115031,\"moduleName\":\"Stickers\",\"dataType\":2,\"layout\":1}]}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("filterActivity_key_uri", PhotoEditSupport.photo(1));
        FilterActivity page = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // The error layout is looked up inside the bottom container, so only that copy of it
        // counts.
        waitUntil(() -> page.findViewById(R.id.cl_bottom_container).findViewById(R.id.emoji_error_layout).isShown());
    }

    private static DialogFragment dialog(FilterActivity page) {
        // Returns the first DialogFragment whose dialog exists, and null otherwise, so the waits
        // keep polling until one shows.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }
}
