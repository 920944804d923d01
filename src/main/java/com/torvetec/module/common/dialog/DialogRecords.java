package com.torvetec.module.common.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.torvetec.module.common.R;

/**
 * Dialogs shown once per record, kept in SharedPreferences "DialogRecords".
 */
public class DialogRecords {

    /**
     * The rating prompt: asks for five stars and opens the store page on OK.
     */
    public static class Prompt {

        /**
         * Returns the shown dialog, or null when this key and type were shown before.
         */
        public static CommonDialog show(AppCompatActivity activity, String key, String type) {
            SharedPreferences sp = activity.getSharedPreferences("DialogRecords", 0);
            String record = key + "_" + type;
            if (sp.getBoolean(record, false)) return null;
            sp.edit().putBoolean(record, true).apply();
            return new CommonAlertDialog.Builder()
                    .message(activity.getString(R.string.dialog_five_star))
                    .positiveButton(activity.getString(android.R.string.ok))
                    .negativeButton(activity.getString(android.R.string.cancel))
                    .setListener((dialog, view, which) -> {
                        if (which == R.id.dialog_positive) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismissDialog();
                    })
                    .show(activity, record);
        }
    }
}
