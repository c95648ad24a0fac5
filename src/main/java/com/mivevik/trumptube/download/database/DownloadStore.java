/*
 * Storage contract for download tasks, implemented by DownloadDao over SQLite; tasks are keyed by
 * url, and progress and lookup also use the storage path.
 */
package com.mivevik.trumptube.download.database;

import com.mivevik.trumptube.download.entities.FileInfo;

import java.util.ArrayList;

public interface DownloadStore {

    void updateProgress(String url, String videoFullPath, Long alreadyDownloaded, Long total);

    void updatePlay(String url, String isPlay);

    FileInfo getTask(String url, String videoStoragePath);

    void addTask(FileInfo fileInfo);

    void deleteTask(String url);

    ArrayList<FileInfo> getAllTasks();
}
