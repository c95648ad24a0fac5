/*
 * Read-only holder: with no setters and no constructor arguments, its fields are set only through
 * reflection such as Gson's, and a key missing from the JSON leaves its field null. time and
 * playcount stay as text and are shown as received.
 */
package com.mivevik.trumptube.model;

import java.io.Serializable;

/**
 * One video of the popular and category lists, filled by Gson from the keys title, thumb, time,
 * playcount and video. video is the page URL opened in the browser, thumb the thumbnail URL.
 */
public class YoutubePopularModel implements Serializable {
    private String title;
    private String thumb;
    private String time;
    private String playcount;
    private String video;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public String getPlaycount() {
        return playcount;
    }

    public String getVideo() {
        return video;
    }
}
