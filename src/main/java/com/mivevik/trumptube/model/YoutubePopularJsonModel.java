package com.mivevik.trumptube.model;

import java.io.Serializable;
import java.util.List;

public class YoutubePopularJsonModel implements Serializable{

    /**
     * Filled from a JSON key named videos, while the accessors use the name arrList.
     */
    private List<YoutubePopularModel> videos;

    public List<YoutubePopularModel> getArrList() {
        return videos;
    }

    public void setArrList(List<YoutubePopularModel> arrList) {
        this.videos = arrList;
    }
}
