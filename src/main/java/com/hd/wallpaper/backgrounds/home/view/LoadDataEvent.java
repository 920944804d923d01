package com.hd.wallpaper.backgrounds.home.view;

/**
 * Posted by OnlineStreamPage when a page of its module has been loaded.
 */
public class LoadDataEvent {

    public int moduleId;

    public LoadDataEvent(int moduleId) {
        this.moduleId = moduleId;
    }
}
