/*
 * Gives a FragmentActivity one shared, view-less fragment that receives activity results and hands
 * them to a listener. attach finds it by its class-name tag or adds it, setListener stores the
 * receiver, and onActivityResult forwards each result while that receiver is still reachable.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

public class ActivityResultFragment extends Fragment {

    private static final String fragmentTag = ActivityResultFragment.class.getName();
    private WeakReference<ActivityResultListener> listenerRef;

    /**
     * Running pending transactions right after commit makes a newly added or re-attached fragment
     * usable at once, so the caller can start an activity from it in the same call.
     */
    public static ActivityResultFragment attach(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new ActivityResultFragment();
            fm.beginTransaction().add(fragment, fragmentTag).commit();
            fm.executePendingTransactions();
        } else if (fragment.isDetached()) {
            fm.beginTransaction().attach(fragment).commit();
            fm.executePendingTransactions();
        }

        return (ActivityResultFragment) fragment;
    }

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference or results
     * are dropped once the listener is collected.
     */
    public void setListener(ActivityResultListener listener) {
        if (listener != null) listenerRef = new WeakReference<>(listener);
        else listenerRef = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listenerRef != null) {
            ActivityResultListener listener = listenerRef.get();
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
