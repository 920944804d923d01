/*
 * Routes the pair "/main", "/containerActivity" with a bundle and reads the started intent back
 * from the application's shadow. It checks the target class, the new-task flag and that the
 * bundle's keys arrive as intent extras.
 */
package com.torvetec.module.common.router;

import android.content.Intent;
import android.os.Bundle;

import com.torvetec.module.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A route opens its page from the application context in a new task, with the caller's extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RouterTest {

    @Test
    public void routeStartsItsPageWithExtras() {
        Bundle extras = new Bundle();
        extras.putString("FragmentClass", "some.Fragment");

        Router.navigateWithExtras("/main", "/containerActivity", extras);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.hd.wallpaper.backgrounds.home.view.ContainerActivity", intent.getComponent().getClassName());
        // An activity started from the application context, not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK on a device, hence this bit check.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("some.Fragment", intent.getStringExtra("FragmentClass"));
    }
}
