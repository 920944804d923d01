package com.calnenor.ad.commerce.splash;

/**
 * Hears the splash ad's countdown (the skip view shows it).
 */
public interface SplashAdListener {
    void onTimeTick(long untilFinished);
}
