package com.hd.wallpaper.backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The app's start: launcher splash, storage permission, splash ad or its timeout, then the home route.
 * Also the README's start command: it prints each screen and saves target/screen.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void servers() {
        AppRunner.startServers();
    }

    @Test
    public void launcherSplashLeadsToHome() throws Exception {
        List<Activity> screens = AppRunner.launch(16000, 2);
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertTrue(screens.get(0).isFinishing());
        assertEquals(NewHomeActivity.class, screens.get(1).getClass());
        AppRunner.screenshot(screens.get(screens.size() - 1), new File("target/screen.png"));
    }
}
