/*
 * Leads a user from a home entrance to a picked photo and the matching editor. For non-VIP users
 * an unlock dialog comes first and can play a reward ad whose completion sets preUnlocked;
 * declining, or being VIP, continues through retryPick, which opens the figure editor directly for
 * entrance 5 and otherwise goes to the gallery step. The gallery step may show an interstitial for
 * non-VIP users before starting the system picker, and onActivityResult routes the returned image
 * by entrance. Shared state includes the entrance and source set beforehand, the last gallery
 * request code, the downloading flag for an unready reward ad, and a main-thread handler for
 * delayed steps.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.TopUpDialog;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;
import com.torvetec.module.common.util.toast.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeToPhotoMaskPresenter {

    // === Pre-unlock & AD ===
    private UnlockVIPFilterAd.AdEntrance adEntrance = UnlockVIPFilterAd.AdEntrance.PreUnlock;
    private IVipService vipService = Router.getService(IVipService.class);
    /**
     * Time of the last click that was not rapid; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;
    /**
     * Both are set through setSourceAndEntrance or applyPair before a pick; entrance selects the
     * ad position, dialog texts, event code and target editor, and fromSource the analytics code.
     */
    private int fromSource;
    private int entrance;
    /**
     * Set when the reward ad closes or markPreUnlocked is called, passed to the editor as
     * pre_unlock, and cleared after each routed result or when a new ad wait starts.
     */
    private boolean preUnlocked = false;
    /**
     * Request code of the last gallery launch; onActivityResult ignores results with any other
     * code.
     */
    private int requestCode;
    /**
     * True only while a reward ad is being waited for; compareAndSet lets just one of the timeout
     * and the failure callback end the wait.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Message 1 resumes the pick after the reward ad closes, and message 2 ends the wait 3000 ms
     * after it began. Both carry the request code in arg1, 1 for an activity or 2 for a fragment
     * in arg2, and the page in a WeakReference so a pending message does not keep it alive; a
     * collected page makes the message a no-op.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof WeakReference) {
                Object object = ((WeakReference) msg.obj).get();
                if (object != null) {
                    switch (msg.what) {
                        case 1:
                            if (msg.arg2 == 1) {
                                // skipCheck is true so the rapid-click check cannot stop a pick
                                // the user already confirmed by watching the ad.
                                pickImageWithAd((Activity) object, null, msg.arg1, true);
                            } else {
                                pickImageWithAd(null, (Fragment) object, msg.arg1, true);
                            }
                            break;
                        case 2:
                            // Acts only if still waiting; a failure callback that already cleared
                            // the flag turns this timeout into a no-op.
                            if (downloading.compareAndSet(true, false)) {
                                // The unready position is destroyed and the pick goes on without
                                // the unlock ad.
                                UnlockVIPFilterAd.getAdPosition(adEntrance).destroy();
                                if (msg.arg2 == 1) {
                                    Activity activity = (Activity) object;
                                    Toast.makeText(activity, R.string.pre_unlock_video_download_failed, Toast.LENGTH_SHORT).show();
                                    retryPick(activity, null, msg.arg1);
                                } else {
                                    Fragment fragment = (Fragment) object;
                                    Toast.makeText(fragment.getContext(), R.string.pre_unlock_video_download_failed, Toast.LENGTH_SHORT).show();
                                    retryPick(null, fragment, msg.arg1);
                                }

                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * The VM comes from calling the factory's create directly rather than through a
     * ViewModelProvider, so no ViewModelStore keeps it and each call gets a new presenter.
     */
    public static HomeToPhotoMaskPresenter fromContext(Context context) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) context.getApplicationContext());
        VM holder = factory.create(VM.class);
        return holder.getPresenter();
    }

    public void setSourceAndEntrance(int fromSource, int entrance) {
        this.fromSource = fromSource;
        this.entrance = entrance;
    }

    public void applyPair(IntPair pair) {
        this.fromSource = pair.fromSource;
        this.entrance = pair.entrance;
    }

    public void preloadAd() {
        InterstitialAd.preloadGalleryAd();
    }

    public void pickImage(Activity activity, int requestCode) {
        pickImageWithAd(activity, null, requestCode, false);
    }

    /**
     * Opens the gallery at once for VIP users; otherwise it tries a gallery interstitial for the
     * current entrance and opens the gallery after it closes, or right away when none is shown. A
     * rapid click is stopped only while a reward ad is downloading.
     */
    private void pickImageWithAd(Activity activity, Fragment fragment, int requestCode, boolean skipCheck) {
        boolean fromActivity = activity != null;
        if (!fromActivity && fragment == null) return;

        if (!skipCheck && isRapidClick()) {
            if (blockIfDownloading(fromActivity ? activity : fragment.getContext())) {
                return;
            }
        }

        if (vipService.isVip()) {
            launchGallery(activity, fragment, requestCode);
        } else {
            // 非VIP走广告
            BaseInterstitialAd.AdEntrance adEntrance = getAdEntrance();
            // The local adEntrance is the interstitial position from getAdEntrance and hides the
            // unlock-ad field of the same name.
            if (!InterstitialAd.getInstance().tryShowWithListener(fromActivity ? activity : fragment.getActivity(), adEntrance, new AdRequester.AdRequestCallback() {
                @Override
                public void onAdClosed(AdRequester requester) {
                    launchGallery(activity, fragment, requestCode);
                }
            })) {
                // 未展示广告, 直接进gallery
                launchGallery(activity, fragment, requestCode);
            }

        }
    }

    public void openFigureEditFromFragment(Fragment fragment) {
        openFigureEdit(fragment.getContext(), false);
    }

    /**
     * Starts the figure editor with no image and posts IntBundle(3), the same value getSourceCode
     * gives for entrance 5.
     */
    private void openFigureEdit(Context context, boolean skipCheck) {
        if (!skipCheck && isRapidClick()) {
            if (blockIfDownloading(context)) return;
        }

        Router.navigate("/figureedit", "/figureEditActivity");
        EventManager.getInstance().post(new IntBundle(3));
    }

    public void pickImageFromFragment(Fragment fragment, int requestCode) {
        showUnlockDialog(null, fragment, requestCode);
    }

    /**
     * Entry for fragment picks: VIP users go straight to retryPick, others get the unlock ad
     * preloaded, a show report with getFromCode, and a TopUpDialog on the host FragmentActivity.
     * An activity passed in must be a FragmentActivity because of the cast.
     */
    private void showUnlockDialog(Activity activity, Fragment fragment, int requestCode) {
        boolean fromActivity = activity != null;
        if (!fromActivity && fragment == null) return;

        FragmentActivity parent = fromActivity ? (FragmentActivity) activity : fragment.getActivity();
        if (parent == null) return;

        // As in the other entry points, a rapid click only matters while a download is pending.
        if (isRapidClick() && blockIfDownloading(parent)) return;

        if (vipService.isVip()) {
            retryPick(activity, fragment, requestCode);
        } else {
            UnlockVIPFilterAd.preload(adEntrance);
            AnalyticsReporter.reportMainFuncAdShow(getFromCode());
            new TopUpDialog.Builder()
                    .title(getTitle(parent))
                    .message(getPreUnlockHint(parent))
                    .setListener((which, view, positionId) -> onUnlockDialogClick(activity, fragment, requestCode, which, view, positionId))
                    .show(parent);
        }
    }

    /**
     * The positive button starts the unlock ad and reports action 1; any other view skips it,
     * reports 2 and continues the pick without unlocking.
     */
    private void onUnlockDialogClick(Activity activity, Fragment fragment, int requestCode, CommonDialog dialog, View view, int positionId) {
        // 都要dismiss
        if (view.getId() == R.id.dialog_positive) {
            showPreUnlockAd(activity, fragment, requestCode);
            AnalyticsReporter.reportMainFuncAdAction(1, getFromCode());
        } else {
            retryPick(activity, fragment, requestCode);
            AnalyticsReporter.reportMainFuncAdAction(2, getFromCode());
        }
        dialog.dismiss();
    }

    public void launchGalleryFromFragment(Fragment fragment, int requestCode) {
        launchGallery(null, fragment, requestCode);
    }

    /**
     * Storing requestCode before starting lets onActivityResult accept only this launch's result.
     * Any exception while starting, such as no app handling ACTION_PICK, is caught and shown as a
     * toast.
     */
    private void launchGallery(Activity activity, Fragment fragment, int requestCode) {
        boolean fromActivity = activity != null;
        if (!fromActivity && fragment == null) return;

        try {
            this.requestCode = requestCode;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (fromActivity) activity.startActivityForResult(intent, requestCode);
            else fragment.startActivityForResult(intent, requestCode);
            // Posts getSourceCode for the entrance, for example 1 for entrance 3, or -1 for
            // entrances without a code.
            EventManager.getInstance().post(new IntBundle(getSourceCode()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(fromActivity ? activity : fragment.getContext(), R.string.go_to_system_gallery_fail);
        }
    }

    /**
     * Entrance 5 goes to the figure editor with pre_unlock, entrance 2 to the photo editor with
     * only the image and source, and every other entrance to the photo editor's filter page with
     * entrance passed as go_old_face_filter. Results with another request code, a non-OK code or
     * no image are ignored and leave preUnlocked as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri imgUri = data.getData();
                if (null != imgUri) {
                    if (entrance == 5) {
                        Router.build("/figureedit", "/figureEditActivity")
                                .withParcelable("key_input_image", imgUri)
                                .withBoolean("pre_unlock", preUnlocked)
                                .withBoolean("to_edit_page", true)
                                .navigation();
                        preUnlocked = false;
                    } else if (entrance == 2) {
                        Router.build("/photoedit", "/photoEditActivity")
                                .withParcelable("key_input_image", data.getData())
                                .withInt("key_from", fromSource)
                                .navigation();
                        preUnlocked = false;
                    } else {
                        Router.build("/photoedit", "/photoEditActivity")
                                .withParcelable("key_input_image", imgUri)
                                .withBoolean("pre_unlock", preUnlocked)
                                .withBoolean("go_filter_page", true)
                                .withInt("go_old_face_filter", entrance)
                                .withInt("key_from", fromSource)
                                .navigation();
                        preUnlocked = false;
                    }
                }
            }
        }
    }

    public void markPreUnlocked() {
        this.preUnlocked = true;
    }

    /**
     * Shows the unlock ad if it is ready. If not, it starts one 3000 ms wait, clearing preUnlocked
     * and posting message 2; another call during the wait does nothing more. When the ad closes,
     * preUnlocked is set and message 1 resumes the pick through the handler.
     */
    private void showPreUnlockAd(Activity activity, Fragment fragment, int requestCode) {
        boolean fromActivity = activity != null;
        if (!fromActivity && fragment == null) return;

        Activity host = fromActivity ? activity : fragment.getActivity();
        if (host == null) return;

        if (!UnlockVIPFilterAd.tryShow(host, adEntrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFailed(AdRequester requester, AdLoadError error) {
                // Failure during the wait clears the flag, cancels the timeout, destroys the
                // position and tries once more with this same callback. Since the flag is now
                // false, a second failure does nothing. When that try shows no ad either, the
                // pick goes on without it, as after the timeout.
                if (downloading.compareAndSet(true, false)) {
                    handler.removeMessages(2);
                    UnlockVIPFilterAd.getAdPosition(adEntrance).destroy();
                    if (!UnlockVIPFilterAd.tryShow(host, adEntrance, this)) {
                        Toast.makeText(host, R.string.pre_unlock_video_download_failed, Toast.LENGTH_SHORT).show();
                        retryPick(activity, fragment, requestCode);
                    }
                }
            }

            @Override
            public void onAdClosed(AdRequester requester) {
                preUnlocked = true;
                // Going through the handler runs the pick after this callback has returned, with
                // the page held only weakly meanwhile.
                Message msg = Message.obtain(handler, 1);
                msg.arg1 = requestCode;
                msg.arg2 = fromActivity ? 1 : 2;
                msg.obj = new WeakReference<>(fromActivity ? activity : fragment);
                handler.sendMessage(msg);

                AnalyticsReporter.reportMainFuncAdSuccess(getFromCode());
            }
        })) {
            // not ready yet, wait for download
            if (downloading.compareAndSet(false, true)) {
                preUnlocked = false;
                Message msg = Message.obtain(handler, 2);
                msg.arg1 = requestCode;
                msg.arg2 = fromActivity ? 1 : 2;
                msg.obj = new WeakReference<>(fromActivity ? activity : fragment);
                handler.sendMessageDelayed(msg, 3000);

                Toast.makeText(host, R.string.pre_unlock_video_wait_for_download, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A click within 500 ms of the last accepted click counts as rapid and does not move
     * lastClickTime. For example, with clicks at 0, 300 and 600 ms, the one at 300 is rapid and
     * the one at 600 is not, since it is 600 ms after the click at 0.
     */
    private boolean isRapidClick() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Shows the wait toast and returns true while a reward ad is being waited for.
     */
    private boolean blockIfDownloading(Context context) {
        if (downloading.get()) {
            Toast.makeText(context, R.string.pre_unlock_video_wait_for_download, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Continues without the unlock ad: entrance 5 opens the figure editor without an image, and
     * every other entrance goes to pickImageWithAd. skipCheck is set in both, so no rapid-click
     * check runs.
     */
    private void retryPick(Activity activity, Fragment fragment, int requestCode) {
        boolean fromActivity = activity != null;
        if (!fromActivity && fragment == null) return;

        if (entrance != 5) {
            pickImageWithAd(activity, fragment, requestCode, true);
        } else {
            openFigureEdit(fromActivity ? activity : fragment.getContext(), true);
        }
    }

    /**
     * Entrances 4, 3 and 5 each have their own interstitial position; any other value uses
     * GalleryAdFromHomeBtn.
     */
    private BaseInterstitialAd.AdEntrance getAdEntrance() {
        if (entrance == 4) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromOldFace;
        } else if (entrance == 3) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromHomeFilter;
        } else if (entrance == 5) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromFigureMouldDetail;
        } else {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromHomeBtn;
        }
    }

    /**
     * Maps fromSource to the analytics code: 11 to 1, 12 to 3, 13 to 4, 14 to 2, 15 to 5, anything
     * else to -1. For example, openFunction's pair (14, 3) reports 2.
     */
    private int getFromCode() {
        switch (fromSource) {
            case 11:
                return 1;
            case 12:
                return 3;
            case 13:
                return 4;
            case 14:
                return 2;
            case 15:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Only entrances 4, 3 and 5 have a dialog title; others get null.
     */
    private String getTitle(Context context) {
        switch (entrance) {
            case 4:
                return context.getString(R.string.title_old);
            case 3:
                return context.getString(R.string.title_filter);
            case 5:
                return context.getString(R.string.title_figure);
            default:
                return null;
        }
    }

    /**
     * Unlike the title, every entrance gets a hint, with pre_unlock_default for those without
     * their own.
     */
    private String getPreUnlockHint(Context context) {
        switch (entrance) {
            case 4:
                return context.getString(R.string.pre_unlock_old);
            case 3:
                return context.getString(R.string.pre_unlock_filter);
            case 5:
                return context.getString(R.string.pre_unlock_figure);
            default:
                return context.getString(R.string.pre_unlock_default);
        }
    }

    private int getSourceCode() {
        switch (entrance) {
            case 4:
                return 2;
            case 3:
                return 1;
            case 5:
                return 3;
            default:
                return -1;
        }
    }

    public static class IntPair {
        public int fromSource;
        public int entrance;

        public IntPair() {
        }

        public IntPair(int fromSource, int entrance) {
            this.fromSource = fromSource;
            this.entrance = entrance;
        }
    }

    public static class VM extends ViewModel {
        private HomeToPhotoMaskPresenter presenter;

        public VM() {
            presenter = new HomeToPhotoMaskPresenter();
        }

        public HomeToPhotoMaskPresenter getPresenter() {
            return presenter;
        }
    }

    /**
     * Event posted through EventManager with one int: the source code after a gallery launch, or 3
     * when the figure editor opens directly.
     */
    public static class IntBundle {
        public int value;

        public IntBundle(int value) {
            this.value = value;
        }
    }

}
