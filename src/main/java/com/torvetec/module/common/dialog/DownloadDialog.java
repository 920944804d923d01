package com.torvetec.module.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvetec.module.common.R;

/**
 * What to do with a wallpaper: save (23), share (24), set as home screen (25), both (26), lock
 * screen (27) or, for a video, live wallpaper (28). The position goes to the listener.
 */
public class DownloadDialog extends CommonDialog {

    private static final int[] BUTTONS = {R.id.tv_save, R.id.tv_share, R.id.tv_set_home,
            R.id.tv_set_both, R.id.tv_set_lock, R.id.tv_set_live};

    private boolean showVideo;
    private DialogFragmentInterface.OnDialogClickListener listener;

    public DownloadDialog setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public void showDialog(Activity activity, DialogFragmentInterface.OnDialogClickListener listener, String tag) {
        this.listener = listener;
        setDialogTag(tag);
        show((FragmentActivity) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Recreated by the system: the listener is gone with the old instance.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        for (int i = 0; i < BUTTONS.length; i++) {
            final int position = 23 + i;
            view.findViewById(BUTTONS[i]).setOnClickListener(v -> listener.onDialogClick(this, v, position));
        }
        view.findViewById(R.id.tv_set_live).setVisibility(showVideo ? View.VISIBLE : View.GONE);
        return view;
    }
}
