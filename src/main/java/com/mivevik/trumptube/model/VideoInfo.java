/*
 * Carries one video's descriptive data as plain strings, and keeps its yes/no states as the text
 * "true" or "false" rather than as booleans. It implements Serializable so an instance can go
 * through Java serialization. The getters and setters read and write the fields directly, with no
 * checks or conversion.
 */
package com.mivevik.trumptube.model;

import java.io.Serializable;

public class VideoInfo implements Serializable{
    String url;
    String videoFullPath;
    String title;
    String isWatched;
    String time;
    String folder;
    String size;
    /**
     * A field initializer runs before every constructor body, so each constructor leaves this at
     * "true". Only the no-argument constructor also sets isWatched; the other constructors leave
     * it null.
     */
    String isNewDownLoad = "true";

    public VideoInfo(String title, String videoFullPath) {
        this.title = title;
        this.videoFullPath = videoFullPath;
    }

    /**
     * Path and title are set to empty strings instead of null, and the entry is marked unwatched
     * and newly downloaded. url, time, folder and size stay null.
     */
    public VideoInfo() {
        this.videoFullPath = "";
        this.title = "";
        this.isWatched = "false";
        this.isNewDownLoad = "true";
    }

    public VideoInfo(String title, String videoFullPath, String time) {
        this.title = title;
        this.videoFullPath = videoFullPath;
        this.time = time;
    }

    public VideoInfo(String title, String videoFullPath, String time, String folder, String size) {
        this.title = title;
        this.videoFullPath = videoFullPath;
        this.time = time;
        this.folder = folder;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoFullPath() {
        return videoFullPath;
    }

    public void setVideoFullPath(String videoFullPath) {
        this.videoFullPath = videoFullPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns the stored text, not a boolean, so callers compare it against "true" or "false".
     */
    public String getNewDownLoad() {
        return isNewDownLoad;
    }

    public void setNewDownLoad(String newDownLoad) {
        isNewDownLoad = newDownLoad;
    }

    /**
     * Returns null when the item was built with a two-, three- or five-argument constructor and
     * setWatched was never called.
     */
    public String getWatched() {
        return isWatched;
    }

    public void setWatched(String watched) {
        isWatched = watched;
    }

    @Override
    public String toString() {
        // Lists every field, and string concatenation prints any unset field as the word null.
        return "VideoInfo{" +
                "url='" + url + '\'' +
                ", videoFullPath='" + videoFullPath + '\'' +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", folder='" + folder + '\'' +
                ", size='" + size + '\'' +
                ", isWatched='" + isWatched + '\'' +
                ", isNewDownLoad='" + isNewDownLoad + '\'' +
                '}';
    }
}
