/*
 * Immediately starts SplashActivity from the application context and finishes, showing nothing
 * itself.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashTransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // A new-task flag is needed because the start comes from the application context, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }
}
