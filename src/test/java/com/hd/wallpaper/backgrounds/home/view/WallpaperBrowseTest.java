package com.hd.wallpaper.backgrounds.home.view;

import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.home.view.home.HomeActivity;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.home.widget.AutoRollBannerView;
import com.hd.wallpaper.backgrounds.wallpaperdetial.WallpaperDetailTest;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.server.ContentServer;

/**
 * Job 9: the recommend stream behind the home's wallpaper card, the tabbed home's category and VIP tabs, and its
 * deep link, with the modules of the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h300dp")
public class WallpaperBrowseTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /**
     * Depth-first search that returns the first RecyclerView whose parent is an OnlineStreamPage.
     * Other RecyclerViews, such as the inner card lists, are passed over, and it returns null if
     * none is found.
     */
    private static RecyclerView streamOf(View root) {
        if (root instanceof RecyclerView && root.getParent() instanceof OnlineStreamPage) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = streamOf(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts only children that are laid out: a module scrolled off screen adds nothing, and a
     * child without rv_list, such as the banner or a title, adds 0.
     */
    private static int cardCount(RecyclerView stream) {
        int cards = 0;
        for (int i = 0; i < stream.getChildCount(); i++) {
            RecyclerView inner = stream.getChildAt(i).findViewById(R.id.rv_list);
            cards += inner == null ? 0 : inner.getAdapter().getItemCount();
        }
        return cards;
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void wallpaperCardOpensStreamWithBannerAndItsItemsOpenTheDetail() throws Exception {
        // ContainerActivity hosts the fragment class named in the FragmentClass extra under the
        // given Title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("Title", "Wallpaper").putExtra("FragmentClass", RecommendFragment.class.getName());
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        RecyclerView stream = streamOf(activity.getWindow().getDecorView());
        // Waits for three children: the banner, the "Recommend" title and one module's card row.
        waitUntil(() -> stream.getChildCount() == 3);

        assertTrue(stream.getChildAt(0) instanceof AutoRollBannerView);
        assertEquals("Recommend", ((TextView) stream.getChildAt(1)).getText().toString());
        RecyclerView cards = stream.getChildAt(2).findViewById(R.id.rv_list);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Popular", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        cards.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
        List<ContentInfoBean> infos = (List<ContentInfoBean>) detail.getSerializableExtra("contentInfos");
        // The detail receives the card's four items, the first with map id 9002, plus the module
        // id 115027 used for paging.
        assertEquals(4, infos.size());
        assertEquals(9002, infos.get(0).getMapid());
        assertEquals(115027, detail.getIntExtra("moduleId", 0));

        // the card holds the first page of its module; the detail's last item loads the next one
        RecyclerView pages = WallpaperDetailTest.open(detail).findViewById(R.id.rv_wallpapers);
        // Scrolling to the last of the four items should load the module's next page, growing the
        // adapter from 4 to 5.
        pages.smoothScrollToPosition(3);
        waitUntil(() -> pages.getAdapter().getItemCount() == 5);
    }

    @Test
    public void bannerGivesAPageToAMissingEntryAndToOneWithNeitherImageNorContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoRollBannerView banner = new AutoRollBannerView(activity);
        // A null entry and an empty ContentBean must each still get a page, so the pager ends with
        // 2 children.
        banner.setBanners(Arrays.asList(null, new ContentBean()));
        activity.setContentView(banner);
        banner.start();
        // Idling the main looper runs the work that start posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) banner.findViewById(R.id.viewpager)).getChildCount());
    }

    @Test
    public void categoryTabLoadsItsNextPageAtTheEndAndVipTabShowsItsModule() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the category button adds the fragment tagged "1"; idling runs the pending
        // transaction before it is looked up.
        activity.findViewById(R.id.iv_catogory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView category = streamOf(activity.getSupportFragmentManager().findFragmentByTag("1").getView());
        // Once 4 cards are laid out, the stream's adapter must hold 2 entries.
        waitUntil(() -> cardCount(category) == 4);
        assertEquals(2, category.getAdapter().getItemCount());

        // Scrolling 5000 px down reaches the end and should load the next page, adding a third
        // entry.
        category.scrollBy(0, 5000);
        waitUntil(() -> category.getAdapter().getItemCount() == 3);
        // Brings the new entry into view so its holder exists; its inner list holds 1 card.
        category.scrollToPosition(2);
        waitUntil(() -> category.findViewHolderForAdapterPosition(2) != null);
        RecyclerView page2 = category.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_list);
        assertEquals(1, page2.getAdapter().getItemCount());

        // The VIP button shows the fragment tagged "2", whose last laid-out child holds the VIP
        // module's cards.
        activity.findViewById(R.id.iv_vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView vip = streamOf(activity.getSupportFragmentManager().findFragmentByTag("2").getView());
        waitUntil(() -> cardCount(vip) == 1);
        RecyclerView vipCards = vip.getChildAt(vip.getChildCount() - 1).findViewById(R.id.rv_list);
        assertEquals("VIP", ((TextView) vipCards.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void deepLinkWithMapIdOpensThatWallpaper() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("mapId", 9012);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The home starts the detail itself, so this waits for it to appear in the shadow's
        // started queue.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(9012, detail.getIntExtra("mapId", 0));

        WallPaperDetialActivity page = Robolectric.buildActivity(WallPaperDetialActivity.class, detail).setup().get();
        RecyclerView pages = page.findViewById(R.id.rv_wallpapers);
        // The detail for map id 9012 holds one page, named "Abstract".
        waitUntil(() -> pages.getChildCount() == 1);
        assertEquals(1, pages.getAdapter().getItemCount());
        assertEquals("Abstract", ((TextView) pages.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A stream item laid out before it has a width, then with one: its round cover takes both. */
    @Test
    public void streamItemLaidOutWithoutWidthThenWithIt() {
        // Inflated without a parent, so the size comes only from the measure specs below.
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_waterfall, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        // Measures with width 0 and then 300, each time with unbounded height, lays out at the
        // measured height and draws. The cover must end at the full 300 px, so a first pass at
        // zero width must not leave it stuck there.
        for (int width : new int[]{0, 300}) {
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, width, item.getMeasuredHeight());
            item.draw(canvas);
        }
        assertEquals(300, item.findViewById(R.id.iv_wallpaper).getWidth());
    }
}
