/*
 * Creates and versions the one SQLite database file shared by the bookmark, download-path, video
 * and web-history code; each *Database class opens it through its own helper. onCreate runs only
 * when the file does not yet exist and creates all four tables.
 */
package com.mivevik.trumptube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivevik.trumptube.utils.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String logTag = AppLog.tagFor(DatabaseHelper.class);

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade: raising the number would not change an existing
        // schema.
        super(context, "trumptube_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // One try covers all four statements. If one fails, the later ones are not run, and the
        // error is logged rather than rethrown, so creation still completes.
        try {
            db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,icon BOLB,time TEXT,country TEXT);");
            db.execSQL("CREATE TABLE downloadpath (_id INTEGER PRIMARY KEY AUTOINCREMENT,folder TEXT);");
            db.execSQL("CREATE TABLE webhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,icon TEXT,time TEXT,second TEXT);");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,time TEXT,folder TEXT,size TEXT,isdownload TEXT,iswatched TEXT);");

            AppLog.info(logTag, "create table : bookmark executed");
            AppLog.info(logTag, "create table : downloadpath executed");
            AppLog.info(logTag, "create table : webhistory executed");
            AppLog.info(logTag, "create table : video executed");

        } catch (SQLiteException e) {
            AppLog.error(logTag, "create table : bookmark", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // There is only one version of the database
    }
}
