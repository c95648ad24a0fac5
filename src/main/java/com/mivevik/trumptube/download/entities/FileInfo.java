/*
 * Holds one download entry: its name, source URL, total and finished byte counts, saved path,
 * string flags for play and hide, and a status code taken from the constants below. It is
 * Serializable because DownloadTask puts it into Intents as the "fileInfo" extra; the live task is
 * transient, so it is dropped when the entry is serialized. Equality depends only on the attached
 * task.
 */
package com.mivevik.trumptube.download.entities;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.Serializable;

/**
 * 文件信息 Bean 类
 */
public class FileInfo implements Serializable {

    private int id;
    private String fileName;
    private String url;
    /**
     * length is the total size in bytes; DownloadTask treats -1 as "nothing to fetch" and takes a
     * short path in start(), delete() and saveFile().
     */
    private long length, finished;
    private long alreadyDownloadSize;

    /**
     * Flags are kept as strings rather than booleans and start as "false".
     */
    private String isPlay = "false";
    private String isHide = "false";

    private String videoFullPath; // 视频的绝对路径 包括文件名
    private String Folder;

    // 任务状态 0:下载文件中, 1:暂停中, 2 完成,3删除,4网络错误
    public transient BaseDownloadTask task;
    /**
     * Holds one of the constants below; RESTART (5) is defined in addition to the five codes
     * listed above.
     */
    public int status;

    // 下载中
    public static final int DOWNLOADING = 0;
    // 暂停,可重新下载
    public static final int PAUSE = 1;
    // 下载完成,
    public static final int FINISH = 2;
    // 已经移除了
    public static final int DELETE = 3;
    // 网络错误,重新下载
    public static final int ERROR = 4;
    // 重新下载
    public static final int RESTART = 5;



    public FileInfo() {
    }

    /**
     * Form for an entry backed by a live download task, so it takes part in equals().
     */
    public FileInfo(BaseDownloadTask task, String fileName, String url, int status, String mVideoFullPath) {
        this.task = task;
        this.fileName = fileName;
        this.url = url;
        this.status = status;
        this.videoFullPath = mVideoFullPath;
    }


    /**
     * Form for a file already on disk, with no URL or task.
     */
    public FileInfo(String fileName, String videoFullPath, long length, int status) {
        this.fileName = fileName;
        this.videoFullPath = videoFullPath;
        this.length = length;
        this.status = status;
    }

    /**
     * Form carrying id and progress only; task stays null, so equals() is false for it.
     */
    public FileInfo(String fileName, long finished, int id,
                    long length, String url) {
        super();
        this.fileName = fileName;
        this.finished = finished;
        this.id = id;
        this.length = length;
        this.url = url;
    }
    /**
     * Equal only when both entries have a non-null task and those tasks are equal; an entry
     * without a task is not equal to anything, not even itself.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null)
            return false;

        FileInfo other = (FileInfo) o;

        if (task == null || other.task == null)
            return false;

        return (task.equals(other.task));
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public long getAlreadyDownloadSize() {
        return alreadyDownloadSize;
    }

    public void setAlreadyDownloadSize(long alreadyDownloadSize) {
        this.alreadyDownloadSize = alreadyDownloadSize;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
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

    public void setVideoFullPath(String mVideoFullPath) {
        this.videoFullPath = mVideoFullPath;
    }

    /**
     * Recomputed on each call as everything before the last '/' of videoFullPath, e.g.
     * "/sdcard/v/a.mp4" gives "/sdcard/v"; with a null path it returns the last computed value, or
     * null.
     */
    public String getFolder() {
        if (videoFullPath != null)
            Folder = videoFullPath.substring(0, videoFullPath.lastIndexOf('/'));
        return Folder;
    }

    public String getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(String isPlay) {
        this.isPlay = isPlay;
    }

    public String getIsHide() {
        return isHide;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    /**
     * isHide, alreadyDownloadSize and the task are left out of the text.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "fileName='" + fileName + '\'' +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", length=" + length +
                ", finished=" + finished +
                ", isPlay=" + isPlay +
                ", videoFullPath=" + videoFullPath +
                ", status=" + status +
                '}';
    }
}
