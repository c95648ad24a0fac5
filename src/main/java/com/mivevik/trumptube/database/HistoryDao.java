/*
 * Stores browsing history in the "webhistory" table through a writable database opened once in the
 * constructor. Rows are grouped by their "time" string: getHistoryDates lists the distinct time
 * values, newest first, and getHistoryByDate returns the rows for one time ordered by "second".
 * Deletion works by URL, or by clearing the whole table.
 */
package com.mivevik.trumptube.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.mivevik.trumptube.model.WebHistory;

import java.util.ArrayList;

public class HistoryDao {

    private final SQLiteDatabase db;

    public HistoryDao(Context context) {
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    public void addHistory(WebHistory history) {
        // VALUES is positional, so the bound order (title, url, icon, time, second) must match the
        // table's column order.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO webhistory VALUES (?,?,?,?,?,?);");
        db.beginTransaction();
        stmt.clearBindings();
        // The first column is left unbound and is inserted as NULL. bindString and bindBlob throw
        // on null, so title, url, icon, time and second must all be non-null.
        stmt.bindString(2, history.getTitle());
        stmt.bindString(3, history.getUrl());
        stmt.bindBlob(4, history.getIcon());
        stmt.bindString(5, history.getTime());
        stmt.bindString(6, history.getSecond());
        Log.v("HistoryDao", "INSERT INTO MySQLiteOpenHelper.TABLE_NAME_HISTORY bookmark.getTitle() " +
                history.getTitle() + " bookmark.getVideoFullPath() " + history.getUrl());
        stmt.execute();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public ArrayList<String> getHistoryDates() {
        ArrayList<String> results = new ArrayList<>();
        String[] columns = new String[]{"time"};

        // A distinct query grouped by time returns each time value once, with the largest value
        // first in string order.
        Cursor cursor = db.query(true, "webhistory", columns, null, null, "time", null, "time DESC", null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(cursor.getColumnIndex("time")));

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return results;
    }

    public ArrayList<WebHistory> getHistoryByDate(String time) {
        ArrayList<WebHistory> results = new ArrayList<>();
        String[] columns = new String[]{"_id", "title", "url", "icon", "time"};

        // Sorted by "second" descending, although "second" is not among the returned columns. The
        // _id value is selected but not copied into WebHistory.
        Cursor cursor = db.query("webhistory", columns, "time = ?", new String[]{time}, null, null, "second DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                WebHistory history = new WebHistory();
                history.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                history.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                history.setIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
                history.setTime(cursor.getString(cursor.getColumnIndex("time")));
                results.add(history);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return results;
    }

    public void deleteHistory(String url) {
        // Removes every row whose url matches exactly.
        db.delete("webhistory",
                "url = ?",
                new String[]{url});
    }

    public void clearHistory(int second) {
        // The null selection deletes every row in the table.
        db.delete("webhistory",
                null,
                null);
    }
}
