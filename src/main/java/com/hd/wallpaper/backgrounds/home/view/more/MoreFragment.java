/*
 * Settings tab with two actions: a check for updates and a link to feedback. Each row's tap is
 * wired once when the view is inflated, and nothing else is kept in the fragment.
 */
package com.hd.wallpaper.backgrounds.home.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.wallpaper.backgrounds.feedback.FeedbackActivity;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.magicwallpaper.camera.R;

/**
 * 设置页: check for update and feedback.
 */
public class MoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // getActivity() is read at tap time, not at inflate time, so the tap uses whatever
        // activity the fragment is attached to then. The "2" is passed through unchanged.
        view.findViewById(R.id.more_check_update).setOnClickListener(v -> VersionChecker.checkUpdate(getActivity(), "2"));
        // The intent is built from the host activity, so this row only works while the fragment is
        // attached.
        view.findViewById(R.id.more_feedback).setOnClickListener(v -> startActivity(new Intent(getActivity(), FeedbackActivity.class)));
        return view;
    }
}
