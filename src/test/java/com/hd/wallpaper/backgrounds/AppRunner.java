package com.hd.wallpaper.backgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calnenor.ad.commerce.AdTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a user does: the manifest's launcher activity with the real Application, then each
 * activity the app starts in turn, printing every screen it reaches.
 */
public final class AppRunner {
    private AppRunner() {
    }

    public static List<Activity> launch(long runMillis, int maxScreens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app asks for its AB config when it starts; the splash waits for the answer as a user would
        AdTestSupport.awaitAbAnswer(-1);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < maxScreens) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            screens.add(activity);
            System.out.println("screen: " + type.getName());
            answerPermissionRequest(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(runMillis));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        return screens;
    }

    /**
     * The user grants what the screen asks for.
     */
    private static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission asked and granted: " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /**
     * The stand-in servers the app talks to, on this machine; started before the Application (@BeforeClass).
     */
    public static void startServers() {
        standin.server.AbServer.start();
        standin.server.ActivationServer.start();
        standin.server.ContentServer.start();
        standin.server.FaceServer.start();
        standin.server.FeedbackServer.start();
        standin.server.ModelConfigServer.start();
        standin.server.OssServer.start();
        standin.server.VersionServer.start();
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
