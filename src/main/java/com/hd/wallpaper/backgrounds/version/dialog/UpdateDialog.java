/*
 * Builds and shows an AlertDialog from an UpdateDialogSource, meaning its activity and
 * VersionInfo. The title carries the version name, and the message is the description. A forced
 * upgrade sets the dialog not cancelable and gives it no "later" button, so the only way out is
 * the update button. That button calls openStore, which opens the replace URL or falls back to a
 * market link for this package.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hd.wallpaper.backgrounds.version.VersionInfo;
import com.magicwallpaper.camera.R;

/**
 * The update prompt: the new version and its notes; "update" opens the replace URL, or the app's store page.
 * A forced upgrade can't be dismissed.
 */
public class UpdateDialog {

    public static AlertDialog show(UpdateDialogSource source) {
        // A finishing activity can't host a dialog, so null is returned and callers must handle
        // it.
        if (source.activity.isFinishing()) {
            return null;
        }
        VersionInfo info = source.versionInfo;
        AlertDialog.Builder builder = new AlertDialog.Builder(source.activity)
                .setTitle(source.activity.getString(R.string.version_update_title, info.versionName))
                .setMessage(info.description)
                .setCancelable(!info.isForceUpgrade())
                .setPositiveButton(R.string.version_update_now, (dialog, which) -> openStore(source));
        if (!info.isForceUpgrade()) {
            // A null listener on the "later" button just closes the dialog.
            builder.setNegativeButton(R.string.version_update_later, null);
        }
        return builder.show();
    }

    private static void openStore(UpdateDialogSource source) {
        String url = source.versionInfo.getReplaceUrl();
        if (TextUtils.isEmpty(url)) {
            url = "market://details?id=" + source.activity.getPackageName();
        }
        try {
            source.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
