package com.torvetec.module.common.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.torvetec.module.common.R;

/**
 * Tells why a denied permission is needed; OK opens the app's system settings to grant it.
 */
public class PermissionRationaleDialog extends MessageDialog {

    @Override
    protected void bindNegative(View negative, View space) {
    }

    @Override
    protected void onPositiveClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", view.getContext().getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissDialog();
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.dialog_positive)).setText(R.string.dialog_go_settings);
    }
}
