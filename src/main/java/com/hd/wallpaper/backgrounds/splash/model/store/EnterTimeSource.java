/*
 * Abstraction for reading the last enter-subs time as a long value.
 */
package com.hd.wallpaper.backgrounds.splash.model.store;

public interface EnterTimeSource {
    long getLastEnterSubsTime();
}
