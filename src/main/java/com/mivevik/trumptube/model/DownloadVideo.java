/*
 * Mutable holder with no logic: every field starts null and is set one at a time. Resolution, size
 * and suffix are kept as display text, so nothing here parses, compares or checks them. equals is
 * not overridden, so two rows with the same url are still different objects.
 */
package com.mivevik.trumptube.model;

/**
 * One format of a video found on a page, as the download popup lists it.
 */
public class DownloadVideo {

    private String videoTitle;

    private String url;

    private String videoResolution;

    private String videoSize;

    private String videoSuffix;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoSuffix() {
        return videoSuffix;
    }

    public void setVideoSuffix(String videoSuffix) {
        this.videoSuffix = videoSuffix;
    }
}
