/*
 * An empty marker class; only its type carries meaning.
 */
package com.hd.wallpaper.backgrounds.home.event;

public class GuildHintEvent {
    public GuildHintEvent() {
    }
}
