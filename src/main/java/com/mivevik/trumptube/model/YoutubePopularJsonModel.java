/*
 * Wraps the list of YoutubePopularModel entries parsed from JSON; it can be serialized whenever
 * those list elements are serializable too.
 */
package com.mivevik.trumptube.model;

import java.io.Serializable;
import java.util.List;

public class YoutubePopularJsonModel implements Serializable{

    /**
     * Filled from a JSON key named videos.
     */
    private List<YoutubePopularModel> videos;

    public List<YoutubePopularModel> getVideos() {
        return videos;
    }

    public void setVideos(List<YoutubePopularModel> videos) {
        this.videos = videos;
    }
}
