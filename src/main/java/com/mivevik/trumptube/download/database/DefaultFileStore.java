/*
 * Keeps a play history in the play_list table through the shared DatabaseHelper. addPlay records a
 * file with play_ever set to 1, the reset methods set it to 0, and updatePlay moves a row to a new
 * path and title. isPlayed checks whether any row has a given path, and getPlayLists reads rows
 * back as FileInfo objects filtered by play_ever. Every write goes through one writable database
 * opened in the constructor.
 */
package com.mivevik.trumptube.download.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivevik.trumptube.download.entities.FileInfo;

import java.util.ArrayList;

public class DefaultFileStore implements FileStore {
    private DatabaseHelper helper = null;
    /**
     * Opened once here and used by every write, while getPlayLists asks the helper for a readable
     * database instead.
     */
    private final SQLiteDatabase database;

    public DefaultFileStore() {
        helper = DatabaseHelper.getInstance();
        database = helper.getWritableDatabase();
    }

    @Override
    public void addPlay(FileInfo fileInfo) {
        if (fileInfo != null) {
            // play_ever starts at 1, so the entry shows in getPlayLists("1") until it is reset. A
            // null fileInfo writes nothing.
            database.execSQL("insert into play_list"
                            + "(play_title,play_path,play_size,play_ever) values(?,?,?,?)",
                    new Object[]{fileInfo.getFileName(),fileInfo.getVideoFullPath(),fileInfo.getLength(),1});
        }
    }

    @Override
    public boolean isPlayed(String videoFullPath){
        Cursor cursor = null;
        if (videoFullPath != null){
            // Matches on play_path, not on title. The first matching row returns true, and the
            // finally block still closes the cursor. A null videoFullPath returns false without a
            // query.
            cursor = database.rawQuery("select * from play_list" +
                    " where play_path = ?",new String[]{videoFullPath});
            try {
                while (cursor.moveToNext()) {
                    return true;
                }
            } catch (SQLiteException e) {
                Log.e("SQLiteException", "playlistDao getPlayStatus");
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void resetPlayEver(String videoFullPath) {
        // Only play_ever changes, so isPlayed still returns true for this path. The "0" string is
        // stored as the number 0 because the column has integer affinity.
        database.execSQL("update play_list set play_ever=? where play_path = ?",
                new Object[]{"0",videoFullPath});
    }

    @Override
    public void resetAllPlayEver() {
        // Applies to every row at once, and no row is deleted.
        database.execSQL("update play_list set play_ever=?",
                new String[]{"0"});
    }

    @Override
    public void updatePlay(String oldFile, String newFile, String title) {
        // Rows are matched by their old path, so every row with that path gets the new title and
        // path.
        database.execSQL("update play_list set play_title = ?,play_path=? where play_path = ?",
                new String[]{title,newFile,oldFile});
    }

    @Override
    public ArrayList<FileInfo> getPlayLists(String playEver){
        Cursor cursor = null;
        ArrayList<FileInfo> mDownloadLists = new ArrayList<FileInfo>();
        SQLiteDatabase mDb = helper.getReadableDatabase();
        // The text argument is compared as a number against the integer column: "1" returns only
        // rows not yet reset, "0" also returns reset rows, and rows with a null play_ever, such as
        // ones kept from before version 3, match neither. Newest rows come first.
        cursor = mDb.rawQuery("select * from play_list" +
                        " where play_ever >=? order by _id desc",
                new String[]{playEver});
        try {
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("play_title")));
                fileInfo.setVideoFullPath(cursor.getString(cursor
                        .getColumnIndex("play_path")));
                fileInfo.setLength(cursor.getLong(cursor
                        .getColumnIndex("play_size")));
                mDownloadLists.add(fileInfo);
            }
        } catch (SQLiteException e) {
            Log.e("SQLiteException", "playlistDao getPlayLists");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // After a SQLiteException the rows read so far are still returned and the error is only
        // logged.
        return mDownloadLists;
    }

}
