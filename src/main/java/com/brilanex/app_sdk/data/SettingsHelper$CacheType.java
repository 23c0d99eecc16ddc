/*
 * Cache levels that compare ordinals, so AllMedia caches images and audio or video, AudioVideo
 * caches audio or video only, and Off caches neither.
 */
package com.brilanex.app_sdk.data;

public enum SettingsHelper$CacheType {
    Off,
    AudioVideo,
    AllMedia;

    public boolean cacheAudioVideo() {
        return ordinal() >= SettingsHelper$CacheType.AudioVideo.ordinal();
    }

    public boolean cacheImages() {
        return ordinal() >= SettingsHelper$CacheType.AllMedia.ordinal();
    }
}
