/*
 * Immutable holder: the constructor sets the title once, and it is only read after that.
 */
package com.mivevik.trumptube.model;

/**
 * One hot search word shown on the search screen.
 */
public class HotWord {
    private String title;

    public HotWord(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
