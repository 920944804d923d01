package com.torvetec.module.common.dialog;

import android.view.View;

/**
 * Callbacks of the common dialogs.
 */
public interface DialogFragmentInterface {

    interface OnDialogClickListener {
        void onDialogClick(CommonDialog dialog, View view, int which);
    }
}
