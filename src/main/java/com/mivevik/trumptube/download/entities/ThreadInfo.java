/*
 * Mutable holder for one range's progress as it is read from or written to thread_info. It has no
 * logic, so nothing checks that start, end and finished agree. The empty constructor leaves the
 * numbers at 0 and the strings null for the setters to fill.
 */
package com.mivevik.trumptube.download.entities;

/**
 * 线程信息 Bean 类: one byte range of a ranged download, kept in thread_info.
 */
public class ThreadInfo {

    private int id;
    private String url;
    private long start;
    private long end;
    private long finished;
    private String filename;

    public ThreadInfo() {
    }

    /**
     * Arguments come in the order start, end, finished, id, url, filename, which is not the field
     * order; swapping the three longs still compiles, so check the order at each call site.
     */
    public ThreadInfo(long start, long end, long finished, int id, String url, String filename) {
        this.start = start;
        this.end = end;
        this.finished = finished;
        this.id = id;
        this.url = url;
        this.filename = filename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
