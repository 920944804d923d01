/*
 * Shows a loading indicator from its own layout and, when shown as a dialog, stops it from being
 * dismissed by touches outside its window.
 */
package com.torvetec.module.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvetec.module.common.R;

/**
 * 加载中弹窗
 */

public class LoadingDialog extends CommonDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is only used when the fragment is shown as a dialog.
        if (getShowsDialog()) {
            Dialog dialog = getDialog();
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
