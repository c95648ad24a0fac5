/*
 * Mutable holder with no logic: each field starts null and is set one by one, so readers must
 * allow for any of them being unset.
 */
package com.mivevik.trumptube.model;

/**
 * One visited page of the webhistory table: time is the day ("yyyy/MM/dd") it is grouped under,
 * second the visit time in epoch milliseconds, icon the page's favicon as bytes (may be null).
 */
public class WebHistory {
    private String title;
    private String url;
    /**
     * Raw encoded image bytes; BitmapUtils.bytesToBitmap returns null for null, empty or
     * unreadable data.
     */
    private byte[] icon;
    private String time;
    /**
     * Stored as text, so sorting on it directly compares characters rather than numbers.
     */
    private String second;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
