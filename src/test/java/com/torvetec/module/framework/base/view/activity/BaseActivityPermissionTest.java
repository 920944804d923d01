/*
 * Checks that BaseActivity.checkPermissions always answers through onPermissionsResult, using a
 * minimal subclass that counts those calls and keeps the last allGranted flag. The return value
 * tells whether a prompt went out: false when the permission is already held and the answer is
 * given at once, true when a request was made and the answer waits for onRequestPermissionsResult.
 */
package com.torvetec.module.framework.base.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * checkPermissions answers through onPermissionsResult in both cases: at once when the permission
 * is already held (the splash waits for this call), and after the user's answer otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseActivityPermissionTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void alreadyGrantedAnswersAtOnce() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The grant is made on the application after setup but before the check, so
        // checkPermissions sees the permission as already held.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);

        // False means no prompt was needed, and the answer must already have been delivered
        // exactly once.
        assertFalse(activity.checkPermissions(STORAGE));

        assertEquals(1, activity.results);
        assertTrue(activity.allGranted);
    }

    @Test
    public void deniedAnswerComesAfterThePrompt() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // True means a request went out, and no answer may be delivered until the user responds.
        assertTrue(activity.checkPermissions(STORAGE));
        assertEquals(0, activity.results);

        ShadowActivity.PermissionsRequest request = shadowOf((Activity) activity).getLastRequestedPermission();
        // Replays the recorded request code with a denial, as the system would deliver the user's
        // answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, activity.results);
        assertFalse(activity.allGranted);
    }

    public static class TestActivity extends BaseActivity<IBasePresenter> {
        int results;
        boolean allGranted;

        @Override
        public int getLayoutId() {
            // The tests touch no views or presenter, so the layout id is 0 and the presenter is
            // null.
            return 0;
        }

        @Override
        public void initViews() {
        }

        @Override
        public IBasePresenter providePresenter() {
            return null;
        }

        @Override
        protected void onPermissionsResult(boolean allGranted, String[] permissions, int[] grantResults) {
            // Counting calls lets the tests see that exactly one answer is given on each path.
            results++;
            this.allGranted = allGranted;
        }
    }
}
