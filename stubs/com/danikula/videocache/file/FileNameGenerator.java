// Stand-in for com.danikula:videocache (not served): the members this app calls.
package com.danikula.videocache.file;

/**
 * Names the cache file of a video URL.
 */
public interface FileNameGenerator {
    String generate(String url);
}
