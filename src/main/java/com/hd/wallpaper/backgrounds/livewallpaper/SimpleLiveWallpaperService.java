/*
 * Video live wallpaper. Each engine creates its own MediaPlayer when its surface appears and plays
 * the Uri from LiveWallpaperPrefs on that surface, muted and looping. Visibility changes pause and
 * resume the player, and a destroyed surface releases it. If setup fails, the player is released
 * and left null, so the later callbacks skip it. The result is broadcast only while this service
 * is the system's current wallpaper.
 */
package com.hd.wallpaper.backgrounds.livewallpaper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper playing, muted and looping, the video whose Uri LiveWallpaperPrefs holds. An
 * engine started while this service is the system's wallpaper broadcasts ACTION_DONE with
 * EXTRA_RESULT (whether the video plays).
 */
public class SimpleLiveWallpaperService extends WallpaperService {

    /**
     * The broadcast is limited to this app's package, so only receivers in this app get it.
     */
    public static final String ACTION_DONE = "action_simple_live_wallpaper_done";
    public static final String EXTRA_RESULT = "extra_result";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        /**
         * Null until the surface exists, after a failed setup, and after the surface is destroyed.
         */
        private MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Uri uri = new LiveWallpaperPrefs(SimpleLiveWallpaperService.this).getWallpaperUri();
            boolean playing;
            try {
                player = new MediaPlayer();
                player.setSurface(holder.getSurface());
                // Any failure from here to start, including a bad or missing Uri, ends in the
                // catch block below.
                player.setDataSource(SimpleLiveWallpaperService.this, uri);
                player.setLooping(true);
                // Volume 0 on both channels keeps the wallpaper silent.
                player.setVolume(0f, 0f);
                player.prepare();
                player.start();
                playing = true;
            } catch (Exception e) {
                // The half-built player is released so that onVisibilityChanged sees null and does
                // nothing.
                releasePlayer();
                playing = false;
            }
            // The result is sent only when the system's wallpaper is this service of this package;
            // otherwise nothing is broadcast.
            if (LiveWallpaperUtils.getInstance().isCurrentWallpaper(SimpleLiveWallpaperService.this)) {
                sendBroadcast(new Intent(ACTION_DONE).putExtra(EXTRA_RESULT, playing).setPackage(getPackageName()));
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null) {
                if (visible) {
                    // start resumes from the paused position and also restarts playback after a
                    // pause.
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Releasing here frees the decoder, which is tied to the surface that is going away.
            releasePlayer();
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
