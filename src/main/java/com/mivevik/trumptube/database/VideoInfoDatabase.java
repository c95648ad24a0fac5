/*
 * Records videos in the video table and keeps a watched flag per title. insert writes the title,
 * full path and the download and watched values as text. setWatched updates iswatched by title and
 * adds a bare row when none matches. getWatched reads the flag back through findByTitle,
 * defaulting to "false". The title is the lookup key, but the table does not make it unique.
 */
package com.mivevik.trumptube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivevik.trumptube.model.VideoInfo;
import com.mivevik.trumptube.utils.AppLog;

import java.util.Date;

public class VideoInfoDatabase {

    private static final String logTag = AppLog.tagFor(VideoInfoDatabase.class);
    private final SQLiteDatabase _database;

    public VideoInfoDatabase(Context context)
    {
        AppLog.info(logTag, "VideoInfoDB");

        final DatabaseHelper helper = new DatabaseHelper(context);
        _database = helper.getWritableDatabase();
    }

    public void insert(VideoInfo videoInfo)
    {
        AppLog.info(logTag, "title:" + videoInfo.getTitle() + " url:" + videoInfo.getVideoFullPath());

        // Eight placeholders in column order. _id is assigned by SQLite, and time, folder and size
        // (positions 4 to 6) stay NULL.
        final SQLiteStatement statement = _database.compileStatement("INSERT INTO video VALUES (?,?,?,?,?,?,?,?);");
        _database.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(2, videoInfo.getTitle());
            statement.bindString(3, videoInfo.getVideoFullPath());
            // Concatenating with "" turns any value into text, e.g. true becomes "true" and a null
            // reference becomes "null", so bindString never gets null here.
            statement.bindString(7, "" + videoInfo.getNewDownLoad());
            statement.bindString(8,""+videoInfo.getWatched());
            statement.execute();

            AppLog.info(logTag, "inserting videoinfo " + videoInfo.toString() + new Date(System.currentTimeMillis()));

            _database.setTransactionSuccessful();
        } finally {
            // A failed bind or insert still ends the transaction, and the statement is closed.
            _database.endTransaction();
            statement.close();
        }
    }

    private VideoInfo findByTitle(String title)
    {
        VideoInfo videoInfo = null;
        final String[] Columns = new String[]{"_id", "title", "url","isdownload","iswatched"};
        // Only the first matching row is read; with no ORDER BY, which duplicate title wins is not
        // defined.
        final Cursor cursor = _database.query("video", Columns, "title = ?", new String[]{title}, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    videoInfo = new VideoInfo();
                    videoInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    videoInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    videoInfo.setNewDownLoad(cursor.getString(cursor.getColumnIndex("isdownload")));
                    videoInfo.setWatched(cursor.getString(cursor.getColumnIndex("iswatched")));
                }
            }
        } finally {
            cursor.close();
        }
        return videoInfo;
    }

    public void setWatched(String title,String watched){
        ContentValues contentValues = new ContentValues();
        contentValues.put("iswatched",watched);
        // Updates every row with this title. With no matching row, a row with this title is added.
        if (_database.update("video",contentValues,"title=?",new String[]{title}) == 0) {
            contentValues.put("title", title);
            // The added row holds only title and iswatched; every other column is NULL.
            _database.insert("video", null, contentValues);
        }
    }
    public String getWatched(String title){
        // Returned when no row has this title; otherwise the stored text is returned as it is.
        String ret = "false";
        final VideoInfo videoInfo = findByTitle(title);
        if(videoInfo != null){
            ret = videoInfo.getWatched();
        }
        return ret;
    }
}
