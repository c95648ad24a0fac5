/*
 * Declares the play history operations that DefaultFileStore runs against the play_list table,
 * where entries are looked up by a video's full path.
 */
package com.mivevik.trumptube.download.database;

import com.mivevik.trumptube.download.entities.FileInfo;

import java.util.ArrayList;

public interface FileStore {
    public void resetAllPlayEver();

    public void addPlay(FileInfo fileInfo);

    public void updatePlay(String oldFile, String newFile, String title);

    public boolean isPlayed(String videoFullPath);

    public void resetPlayEver(String videoFullPath);

    public ArrayList<FileInfo> getPlayLists(String playEver);
}
