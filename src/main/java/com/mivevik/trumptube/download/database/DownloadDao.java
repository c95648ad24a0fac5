/*
 * Keeps download tasks in the tasksmanager_info table of the DatabaseHelper singleton's database,
 * through one writable SQLiteDatabase opened in the constructor and reused by every call. A row
 * must first exist from addTask, because updateProgress and updatePlay are plain UPDATEs that
 * create nothing. Only addTask and deleteTask are synchronized on the instance; the updates and
 * reads are not.
 */
package com.mivevik.trumptube.download.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivevik.trumptube.download.entities.FileInfo;

import java.util.ArrayList;

/**
 * Rows are found by url alone for delete and play updates, and by url plus storage path for
 * progress and lookup.
 */
public class DownloadDao implements DownloadStore {

    /**
     * Opened once and kept for the object's lifetime; no method here closes it.
     */
    private final SQLiteDatabase database;
    private DatabaseHelper helper = null;
    public DownloadDao() {
        helper = DatabaseHelper.getInstance();
        // getWritableDatabase may create or upgrade the schema on its first call, so constructing
        // this object can touch disk.
        database = helper.getWritableDatabase();
    }

    @Override
    public synchronized void addTask(FileInfo mFileInfo) {
        // A null FileInfo is skipped without any error.
        if (mFileInfo != null) {
            // video_already_download is not set here and stays NULL until updateProgress runs.
            database.execSQL("insert into tasksmanager_info"
                            + "(video_file_name,url,video_storage_path,video_play,video_size) values(?,?,?,?,?)",
                    new Object[]{mFileInfo.getFileName(),mFileInfo.getUrl(),mFileInfo.getVideoFullPath(),
                            mFileInfo.getIsPlay(),mFileInfo.getLength()});
        }
    }

    @Override
    public synchronized void deleteTask(String url) {
        // Removes every row with this url, whatever its storage path.
        database.execSQL("delete from tasksmanager_info where url = ?",
                new Object[]{url});
    }

    @Override
    public void updatePlay(String url,String isPlay) {
        // Every row sharing the url is updated, including rows stored under other paths.
        database.execSQL("update tasksmanager_info set video_play = ? where url = ?",
                new Object[]{isPlay,url});
    }

    @Override
    public void updateProgress(String url, String videoFullPath,Long alreadyDownloaded,Long total) {
        // Writes nothing unless a row has both this url and this path. total overwrites the size
        // stored by addTask.
        database.execSQL("update tasksmanager_info set video_already_download = ?,video_size =? where url = ? and video_storage_path =?",
                new Object[]{alreadyDownloaded,total,url,videoFullPath});
    }

    @Override
    public FileInfo getTask(String url, String videoFullPath){
        Cursor cursor = null;
        // With no matching row, the returned object is still non-null but keeps its defaults, so
        // callers cannot test for null. With several rows, the last one read wins.
        FileInfo fileInfo = new FileInfo();
        cursor = database.rawQuery("select * from tasksmanager_info" +
                " where url = ? and video_storage_path = ?",new String[]{url,videoFullPath});
        try {
            while (cursor.moveToNext()) {
                fileInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("video_file_name")));
                fileInfo.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                fileInfo.setVideoFullPath(cursor.getString(cursor
                        .getColumnIndex("video_storage_path")));
                fileInfo.setIsPlay(cursor.getString(cursor
                        .getColumnIndex("video_play")));
                // A NULL video_already_download, as addTask leaves it, reads as 0 through getLong.
                fileInfo.setAlreadyDownloadSize(cursor.getLong(cursor
                        .getColumnIndex("video_already_download")));
                fileInfo.setLength(cursor.getLong(cursor
                        .getColumnIndex("video_size")));
            }
        } catch (SQLiteException e) {
            Log.e("SQLiteException", "taskmanagerDao getTask");
            e.printStackTrace();
        } finally {
            // The cursor is closed even when reading throws. Only SQLiteException is caught; other
            // exceptions propagate after the close.
            cursor.close();
        }
        return fileInfo;
    }

    @Override
    public ArrayList<FileInfo> getAllTasks(){
        Cursor cursor = null;
        ArrayList<FileInfo> mTaskLists = new ArrayList<FileInfo>();
        // There is no ORDER BY, so the list follows whatever row order SQLite returns.
        cursor = database.rawQuery("select * from tasksmanager_info",null);
        try {
            // Unlike getTask, this does not read the sizes, so length and downloaded size keep
            // their FileInfo defaults.
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("video_file_name")));
                fileInfo.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));
                fileInfo.setVideoFullPath(cursor.getString(cursor
                        .getColumnIndex("video_storage_path")));
                fileInfo.setIsPlay(cursor.getString(cursor
                        .getColumnIndex("video_play")));
                mTaskLists.add(fileInfo);
            }
        } catch (SQLiteException e) {
            Log.e("SQLiteException", "taskmanagerDao getTaskS");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return mTaskLists;
    }
}
