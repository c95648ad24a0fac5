/*
 * Owns the SQLite schema for download tasks and a play history: a shared helper opens
 * tasksmanager.db, creates both tables on first open, and on a version bump runs the steps that
 * bring an older file up to version 4.
 */
package com.mivevik.trumptube.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivevik.trumptube.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tasksmanager.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open with the stored version
     * as oldVersion, so each new version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 4;

    private static DatabaseHelper instance = null;

    /**
     * Builds the helper on the first call from the application context, then returns that same
     * object, so every store shares one helper.
     */
    public static DatabaseHelper getInstance(){
        if(instance == null){
            instance = new DatabaseHelper(MyApplication.getAppContext());
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 创建两个表
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tasksmanager_info(_id integer primary key autoincrement,"
                + "video_file_name text,url text, video_storage_path text, video_play text, video_already_download real,"
                + "video_size real)");
        db.execSQL("create table play_list(_id integer primary key autoincrement,"
                + "play_title text,play_path text,play_size real,play_ever integer)");
    }

    // 对表进行修改,目前三个版本案例供参考。
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With no break, execution starts at the stored version and falls through each later step:
        // a version 1 file runs all three, a version 3 file only adds play_ever.
        switch (oldVersion) {
            case 1:
                db.execSQL("alter table tasksmanager_info add column video_play text");
                // play_ever is added by the version 3 step below
                db.execSQL("create table play_list(_id integer primary key autoincrement,"
                        + "play_title text,play_path text,play_size real)");
            case 2:
                // Rebuilding this table discards every stored download task row, while play_list
                // keeps its rows.
                db.execSQL("drop table if exists tasksmanager_info");
                db.execSQL("create table tasksmanager_info(_id integer primary key autoincrement,"
                        + "video_file_name text,url text, video_storage_path text, video_play text, video_already_download real,"
                        + "video_size real)");
            case 3:
                db.execSQL("alter table play_list add column play_ever integer");
        }
    }
}
