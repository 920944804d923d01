package com.torvetec.module.common.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's dialogs: a support DialogFragment shown on an activity under its dialog tag.
 */
public class CommonDialog extends DialogFragment {

    private String dialogTag;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setDialogTag(String tag) {
        this.dialogTag = tag;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), dialogTag != null ? dialogTag : getClass().getSimpleName());
    }

    public void showDialog(FragmentActivity activity) {
        show(activity);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /** Ends the dialog as a cancel, so that onCancel runs before the dismiss. */
    public void close() {
        if (getDialog() != null) {
            getDialog().cancel();
        } else {
            dismissAllowingStateLoss();
        }
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public CommonDialog withDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
