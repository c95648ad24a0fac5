/*
 * Keeps a list of download folder paths in the downloadpath table with each distinct string stored
 * once. addPath asks queryFolders for rows equal to the path and inserts only when none is found.
 * getAllPaths returns every stored path, oldest first by _id.
 */
package com.mivevik.trumptube.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivevik.trumptube.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;

public class DownloadPathDatabase {

    private static final String logTag = AppLog.tagFor(DownloadPathDatabase.class);

    private final SQLiteDatabase _database;

    public DownloadPathDatabase(Context context) {

        final DatabaseHelper helper = new DatabaseHelper(context);
        _database = helper.getWritableDatabase();
    }

    public void addPath(String path) {
        AppLog.info(logTag, "path:" + path);

        ArrayList<String> folders = queryFolders(path);

        // The comparison is exact string equality, so "/sdcard/Video" and "/sdcard/Video/" are
        // stored as two paths.
        if(folders.size() <= 0){
            // Two placeholders for _id and folder; _id stays unbound, so SQLite assigns it.
            final SQLiteStatement statement = _database.compileStatement("INSERT INTO downloadpath VALUES (?,?);");
            _database.beginTransaction();
            try {
                statement.clearBindings();
                statement.bindString(2, path);
                statement.execute();
                AppLog.info(logTag, "inserting entrie " + path + " " + new Date(System.currentTimeMillis()));
                _database.setTransactionSuccessful();
            } finally {
                // A failed bind or insert still ends the transaction, and the statement is closed.
                _database.endTransaction();
                statement.close();
            }
        }
    }


    private ArrayList<String> queryFolders(String folder) {
        final ArrayList<String> list = new ArrayList<String>();
        final String[] Columns = new String[] {"_id", "folder"};
        final Cursor cursor = _database.query("downloadpath", Columns, "folder = ?", new String[] {folder}, null, null, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(cursor.getColumnIndex("folder")));
            } while (cursor.moveToNext());
        }
        // Closed also when no row matched.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public ArrayList<String> getAllPaths() {
        final ArrayList<String> list = new ArrayList<String>();
        final String[] Columns = new String[] {"_id", "folder"};
        // Sorted by _id ascending, oldest path first; an empty table gives an empty list.
        final Cursor cursor = _database.query("downloadpath", Columns, null, null, null, null, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(cursor.getColumnIndex("folder")));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return list;
    }
}
