package com.hd.wallpaper.backgrounds.home.view.recommend;

/**
 * Deep link into the Recommend tab ("editId-position").
 */
public class RecommendEvent {

    public int editId;
    public int position;

    public RecommendEvent(int editId, int position) {
        this.editId = editId;
        this.position = position;
    }
}
