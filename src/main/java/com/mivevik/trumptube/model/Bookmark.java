/*
 * Plain Serializable holder for one tile, so a Bookmark can be written with Java serialization,
 * for example into a Bundle; every field must stay serializable for that to keep working.
 * Constructors that take no country keep the default "all". smallIcon has no setter, so it can be
 * set only through the five-argument constructor.
 */
package com.mivevik.trumptube.model;

import java.io.Serializable;

/**
 * One bookmark tile. icon holds a mipmap name, "#" followed by a decimal colour int, or null;
 * country is "all" or a language code. isShow (delete badge shown) and smallIcon are not stored.
 */
public class Bookmark implements Serializable {
    private String url;
    private String title;
    private String icon;
    /**
     * This default holds for the no-argument and three-argument constructors; the other
     * constructors overwrite it, even with null.
     */
    private String country = "all";
    private String smallIcon;
    private boolean isShow = false;

    public Bookmark() {
    }

    public Bookmark(String url, String icon, String title) {
        this.url = url;
        this.icon = icon;
        this.title = title;
    }

    /**
     * The order here is url, country, title, icon, while the three-argument form takes url, icon,
     * title; all are Strings, so a swap still compiles.
     */
    public Bookmark(String url, String country, String title, String icon) {
        this.url = url;
        this.country = country;
        this.title = title;
        this.icon = icon;
    }

    public Bookmark(String url, String country, String title, String icon, String smallIcon) {
        this(url, country, title, icon);
        this.smallIcon = smallIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public String toString() {
        return "Bookmark{url='" + url + "', title='" + title + "', icon='" + icon + "', country='" + country + "'}";
    }
}
