package com.torvetec.module.framework.base.model.local.sp;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Stores opened with mode 666 (AppInstallInfo, LiveWallpaperPrefs) work: the world-access bits,
 * which Android 7 and later refuse, are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseSpModelTest {

    @Test
    public void worldModeStoreKeepsValues() {
        Context context = RuntimeEnvironment.getApplication();

        new BaseSpModel(context, "mode_test", 666).putLong("key", 42L);

        assertEquals(42L, new BaseSpModel(context, "mode_test", 666).getLong("key", 0L));
    }
}
