/*
 * Keeps one row per download thread in thread_info: its id, url, start and end, finished count and
 * file name. The helper is fetched once in the constructor. Each call then asks it for a database,
 * writable for changes and readable for getThreads. Rows are inserted by addThread, moved forward
 * by updateFinished, read back by getThreads and removed per url by deleteThreads.
 */
package com.mivevik.trumptube.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivevik.trumptube.download.entities.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程数据库中默认的实现类
 */

public class ThreadDaoImpl implements ThreadDao {
    /**
     * Thread rows live in a separate database helper, not in tasksmanager.db.
     */
    private ThreadDatabaseHelper helper = null;

    public ThreadDaoImpl(Context context){
        helper = ThreadDatabaseHelper.getInstance(context);
    }


    @Override
    public synchronized void addThread(ThreadInfo info) {
        // Every method is synchronized on this store, so writes made through one instance do not
        // interleave.
        SQLiteDatabase database = helper.getWritableDatabase();
        // thread_id is taken from info.getId(), and updateFinished later matches on that same
        // value together with the url.
        database.execSQL("insert into thread_info"
                        + "(thread_id,url,start,end,finished,filename) values(?,?,?,?,?,?)",
                new Object[]{info.getId(), info.getUrl(),
                        info.getStart(), info.getEnd(),
                        info.getFinished(),info.getFilename()});
    }


    @Override
    public synchronized void deleteThreads(String url) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Removes all thread rows of this url in a single statement.
        database.execSQL("delete from thread_info where url = ?",
                new Object[]{url});

    }

    @Override
    public synchronized void updateFinished(String url, int thread_id, long finished) {
        // Changes only the row for this thread. If no row exists, nothing is written, so addThread
        // has to run first.
        helper.getWritableDatabase().execSQL("update thread_info set finished = ? where url = ? and thread_id = ?",
                new Object[]{finished,url,thread_id});
    }


    @Override
    public synchronized List<ThreadInfo> getThreads(String url){
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        // The literal "no url" selects every row in thread_info, because the subquery lists every
        // url. A null url throws here, before any query runs.
        if(url.equals("no url")) {
            cursor = db.rawQuery("select * from thread_info where url in(select distinct url from thread_info)",null);
        }else{
            cursor = db.rawQuery("select * from thread_info where url = ?", new String[]{url});
        }
        try {
            // Each row becomes a new ThreadInfo; an unknown url yields an empty list, never null.
            while (cursor.moveToNext()) {

                ThreadInfo thread = new ThreadInfo();
                thread.setId(cursor.getInt(cursor
                        .getColumnIndex("thread_id")));

                thread.setUrl(cursor.getString(cursor
                        .getColumnIndex("url")));

                thread.setStart(cursor.getLong(cursor
                        .getColumnIndex("start")));

                thread.setEnd(cursor.getLong(cursor
                        .getColumnIndex("end")));


                // finished is read as a long, matching the long that updateFinished writes.
                thread.setFinished(cursor.getLong(cursor
                        .getColumnIndex("finished")));


                thread.setFilename(cursor.getString(cursor
                        .getColumnIndex("filename")));

                list.add(thread);
            }
        } catch (SQLiteException e) {
            Log.e("SQLiteException", "ThreadDAO getThreads");
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even after a caught SQLiteException,
            // and whatever was read up to that point is returned.
            cursor.close();
        }
        return list;
    }
}
