/*
 * Gives every caller one shared SQLiteOpenHelper for thread_download.db, built on the application
 * context so the static field never keeps an Activity alive. The thread_info table is created only
 * when the database file is first made. With the version fixed at 1, onUpgrade is never reached.
 */
package com.mivevik.trumptube.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds thread_info, the saved progress of each range of a ranged download, in its own database.
 */
public class ThreadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "thread_download.db";

    private static final int DATABASE_VERSION = 1;

    private static ThreadDatabaseHelper instance = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build their own
     * helper.
     */
    public static synchronized ThreadDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThreadDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ThreadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table thread_info(_id integer primary key autoincrement,"
                + "thread_id integer,url text,start integer,end integer,finished integer,filename text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
