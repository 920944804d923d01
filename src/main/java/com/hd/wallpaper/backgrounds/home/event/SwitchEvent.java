/*
 * Holds one public enabled flag, set at construction and writable.
 */
package com.hd.wallpaper.backgrounds.home.event;

public class SwitchEvent {
    public boolean enabled;

    public SwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
