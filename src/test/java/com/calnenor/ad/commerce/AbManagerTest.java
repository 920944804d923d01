package com.calnenor.ad.commerce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnenor.ad.commerce.ab.manager.AbManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.server.AbServer;

/**
 * The AB config the app asks for at start: its defaults, the server's answer, and how a bad answer or a
 * failed request is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class AbManagerTest {

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    private static void answer(Path dir, String infos) throws Exception {
        Files.write(dir.resolve("901.json"), infos.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean reload() throws Exception {
        int count = AbManager.getInstance().getSuccessCount().getValue();
        AbManager.getInstance().load();
        return AdTestSupport.awaitAbAnswer(count);
    }

    @Test
    public void answerThenKeepOnErrorOrResetToDefaults() throws Exception {
        AbManager ab = AbManager.getInstance();
        // the request made at start is answered from stubs/data/ab/901.json (open_inner_ad "0")
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        assertTrue(ab.isInnerAdEnable());

        Path dir = Files.createTempDirectory("ab");
        System.setProperty("standin.ab.data", dir.toString());
        try {
            // a server error keeps what the app has
            answer(dir, "{broken");
            int count = ab.getSuccessCount().getValue();
            ab.load();
            assertFalse(AdTestSupport.await(() -> ab.getSuccessCount().getValue() > count, 1000));
            assertTrue(ab.isInnerAdEnable());

            // flags are read in order, a value that is no number leaves it and the ones after it at their defaults
            answer(dir, "{\"abtest_id\":3,\"filter_id\":1,\"cfgs\":[{\"open_inner_ad\":\"0\","
                    + "\"auto_enter_next_page\":\"off\",\"show_wallpaper\":\"0\"}]}");
            assertTrue(reload());
            assertTrue(ab.isInnerAdEnable());
            assertTrue(ab.isAutoEnter());
            assertFalse(ab.isWallpaperEnabled());

            // an answer without configs resets to the defaults: inner ads off, auto enter on, wallpaper guide off
            // (no success is counted then)
            answer(dir, "{\"abtest_id\":4,\"filter_id\":1}");
            ab.load();
            assertTrue(AdTestSupport.await(() -> !ab.isInnerAdEnable()));
            assertTrue(ab.isAutoEnter());
            assertFalse(ab.isWallpaperEnabled());
        } finally {
            System.clearProperty("standin.ab.data");
            reload();
        }
    }
}
