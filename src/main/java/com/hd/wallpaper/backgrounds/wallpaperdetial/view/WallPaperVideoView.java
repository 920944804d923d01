/*
 * Plays a detail page's video through one MediaPlayer shared by all instances in static fields.
 * startPlayer releases any earlier player and remembers the url, but starts only if
 * sShowingInstance already holds that url; otherwise a view that later calls setVideoUrl with it
 * claims sShowingInstance and starts it. The player draws on the showing view's Surface, which is
 * attached or detached as the TextureView's surface comes and goes, and only the showing instance
 * stops the player in destroy.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.torvetec.module.common.storage.VideoCacheManager;

/**
 * Video area of a detail page. One player is shared by all pages: startPlayer plays a url, through
 * the video cache, on the view in sShowingInstance (or on the view later given that url).
 */
public class WallPaperVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static WallPaperVideoView sShowingInstance;
    private static MediaPlayer sPlayer;
    /**
     * stopPlayer leaves this set, so a view later bound to the same url starts playback again.
     */
    private static String sPlayingUrl;

    private final TextureView textureView;
    private Surface surface;
    private boolean looping;
    private String videoUrl;
    private VideoListener listener;

    public WallPaperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void startPlayer(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        stopPlayer();
        sPlayingUrl = url;
        // The listeners below capture this view, so callbacks keep going to it even if another
        // view later becomes sShowingInstance.
        WallPaperVideoView view = sShowingInstance;
        if (view == null || !url.equals(view.videoUrl)) {
            // The page showing it binds later and attaches itself in setVideoUrl.
            return;
        }
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        // Read now; setLooping afterwards does not change a running player.
        player.setLooping(view.looping);
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (view.listener != null) {
                view.listener.onPrepared();
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (view.listener != null) {
                view.listener.onBufferingUpdate(percent);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && view.listener != null) {
                view.listener.onInfo();
            }
            return false;
        });
        // Returning true marks the error as handled, so MediaPlayer does not also report
        // completion.
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlayer();
            if (view.listener != null) {
                view.listener.onError();
            }
            return true;
        });
        try {
            // Without a surface yet, onSurfaceTextureAvailable attaches one later.
            if (view.surface != null) {
                player.setSurface(view.surface);
            }
            // The cache manager's proxy url is played instead of the url itself.
            player.setDataSource(VideoCacheManager.getInstance(view.getContext()).getProxyUrl(url));
            player.prepareAsync();
        } catch (Exception e) {
            stopPlayer();
            if (view.listener != null) {
                view.listener.onError();
            }
        }
    }

    public static void stopPlayer() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
        if (sPlayer == null && !TextUtils.isEmpty(url) && url.equals(sPlayingUrl)) {
            sShowingInstance = this;
            startPlayer(url);
        }
    }

    public void destroy() {
        // Only the showing instance stops the shared player; other pages just drop their listener.
        if (sShowingInstance == this) {
            stopPlayer();
            sShowingInstance = null;
        }
        listener = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (sShowingInstance == this && sPlayer != null) {
            sPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detached before the Surface is released; returning true lets TextureView release the
        // SurfaceTexture.
        if (sShowingInstance == this && sPlayer != null) {
            sPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface VideoListener {
        void onBufferingUpdate(int progress);

        void onPrepared();

        void onInfo();

        void onError();
    }
}
