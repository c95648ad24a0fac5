/*
 * Stores bookmarks in the bookmark table, opened writable through DatabaseHelper in the
 * constructor. Inserts bind title, url, icon and country by position, leaving _id for SQLite to
 * assign and time NULL. findByUrl, hasUrl, removeByUrl and getUrls see every row whatever its
 * country. getAll, hasUrlForCountry and the update branch of insertAll apply the language filter
 * and read or replace only the rows the current language sees.
 */
package com.mivevik.trumptube.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps the bookmark table. Rows with country 'all' apply everywhere; other rows match only when
 * their country equals AppUtils.getLanguage.
 */
public class BookmarkDatabase {

    private static final String logTag = AppLog.tagFor(BookmarkDatabase.class);

    /**
     * Each instance builds its own DatabaseHelper and holds the writable handle for its whole
     * life.
     */
    private final SQLiteDatabase _database;
    /**
     * Kept only to look up the current language through AppUtils.getLanguage.
     */
    private Context context;

    public BookmarkDatabase(Context context) {

        AppLog.info(logTag, "BookmarkDB");
        this.context = context;
        final DatabaseHelper helper = new DatabaseHelper(context);
        _database = helper.getWritableDatabase();
    }

    public void insert(Bookmark bookmark) {

        AppLog.info(logTag, "title:" + bookmark.getTitle() + " url:" + bookmark.getUrl());

        // The six placeholders follow the column order _id, title, url, icon, time, country.
        // Position 1 stays unbound, and a NULL there makes SQLite assign the next AUTOINCREMENT
        // id; position 5 (time) is stored as NULL.
        final SQLiteStatement statement = _database.compileStatement("INSERT INTO bookmark VALUES (?,?,?,?,?,?);");
        _database.beginTransaction();
        statement.clearBindings();
        statement.bindString(2, bookmark.getTitle());
        statement.bindString(3, bookmark.getUrl());
        // bindString throws IllegalArgumentException on null, so this method needs non-null title,
        // url, icon and country; insertWithNullableIcon covers a missing icon.
        statement.bindString(4, bookmark.getIcon());
        statement.bindString(6, bookmark.getCountry());
        statement.execute();

        AppLog.info(logTag, "inserting bookmark " + bookmark.toString() + new Date(System.currentTimeMillis()));

        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    public void insertWithNullableIcon(Bookmark bookmark) {

        AppLog.info(logTag, "title:" + bookmark.getTitle() + " url:" + bookmark.getUrl());

        final SQLiteStatement statement = _database.compileStatement("INSERT INTO bookmark VALUES (?,?,?,?,?,?);");
        _database.beginTransaction();
        statement.clearBindings();
        statement.bindString(2, bookmark.getTitle());
        statement.bindString(3, bookmark.getUrl());
        // After clearBindings, leaving position 4 unbound stores a NULL icon.
        if (bookmark.getIcon() != null)
            statement.bindString(4, bookmark.getIcon());
        statement.bindString(6, bookmark.getCountry());
        statement.execute();
        AppLog.info(logTag, "inserting bookmark " + bookmark.toString() + new Date(System.currentTimeMillis()));
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    public void insertAll(ArrayList<Bookmark> bookmarks,boolean isUpdate) {
        //update mode,clear the original data
        if(isUpdate){
            // The delete is a separate statement, committed before the insert transaction below
            // begins. Only the rows that getAll shows are replaced; other languages' rows stay.
            _database.delete("bookmark", "country = 'all' or country = ?", new String[] {AppUtils.getLanguage(context)});
        }
        final SQLiteStatement statement = _database.compileStatement("INSERT INTO bookmark VALUES (?,?,?,?,?,?);");
        // All rows go into one transaction and are committed together at the end of the loop.
        _database.beginTransaction();
        for(int i=0;i<bookmarks.size();i++){
            Bookmark bookmark = bookmarks.get(i);
            // Bookmarks carrying one of these five built-in tile icons are skipped and never
            // stored.
            if("icon_bookmark_appstore".equals(bookmark.getIcon()) || "icon_bookmark_statistic".equals(bookmark.getIcon())
                    || "icon_bookmark_more".equals(bookmark.getIcon()) || "icon_bookmark_vivachat".equals(bookmark.getIcon()) || "icon_bookmark_add".equals(bookmark.getIcon())
                    ){
                continue;
            }
            statement.clearBindings();
            statement.bindString(2, bookmark.getTitle());
            statement.bindString(3, bookmark.getUrl());
            // a bookmark whose tile was never shown has no icon yet
            if (bookmark.getIcon() != null)
                statement.bindString(4, bookmark.getIcon());
            statement.bindString(6, bookmark.getCountry());

            statement.execute();
        }
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    private Bookmark findByUrl(String url) {

        Bookmark bookmark = null;
        final String [] Columns = new String[] {"_id", "title","url","country","icon"};
        // Matches the url in any country. With no ORDER BY, which of several matching rows comes
        // first is not defined, and only that one is read.
        final Cursor cursor = _database.query("bookmark", Columns, "url = ?", new String[] {url}, null, null, null,null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    bookmark = new Bookmark();
                    bookmark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    bookmark.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    bookmark.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    bookmark.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                }
            }
        } finally {
            cursor.close();
        }
        return bookmark;
    }

    private Bookmark findByUrlForCountry(String url ){
        Bookmark bookmark = null;
        final String [] Columns = new String[] {"_id", "title","url","country","icon"};
        // 按添加书签倒序显示
        final String sql = "select * from bookmark where (country='all' or country=?) and url=? order by _id desc";
        // The language and url are bound as parameters, and ordering by _id descending makes the
        // newest matching row the one returned.
        final Cursor cursor = _database.rawQuery(sql, new String[] {String.valueOf(AppUtils.getLanguage(context)), String.valueOf(url)});
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    bookmark = new Bookmark();
                    bookmark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    bookmark.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    bookmark.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    bookmark.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                }
            }
        } finally {
            cursor.close();
        }
        return bookmark;
    }

    public ArrayList<Bookmark> getAll() {
        final ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        final String[] Columns = new String[] {"_id", "title","url","country","icon"};

        // 按添加书签倒序显示
        final String sql = "select * from bookmark where country='all' or country='"+AppUtils.getLanguage(context)+"' order by _id desc";
        final Cursor cursor = _database.rawQuery(sql,null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Bookmark bookmark = new Bookmark();
                AppLog.info(logTag, "bookmark.getVideoFullPath()" + bookmark.getUrl() + "bookmark.getTitle()" + bookmark.getTitle());
                bookmark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bookmark.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                bookmark.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                bookmark.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                list.add(bookmark);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * The limit string becomes the SQL LIMIT clause, so "10" returns at most 10 urls and null
     * returns all. Neither country filter nor ordering is applied.
     */
    public ArrayList<String> getUrls(String limit) {
        final ArrayList<String> list = new ArrayList<String>();
        final Cursor cursor = _database.query("bookmark", new String[]{"url"}, null, null, null, null, null, limit);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(cursor.getColumnIndex("url")));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    public boolean hasUrl(String url) {
        return findByUrl(url) != null;
    }

    public boolean hasUrlForCountry(String url){
        return findByUrlForCountry(url) != null;
    }


    public void removeByUrl(String url) {
        // The lookup ignores country, and the delete removes every row with this url in any
        // country.
        if (hasUrl(url))
            _database.delete("bookmark", "url = ?", new String[] { url });
    }

    public void clearAll() {
        // Empties the table for every country.
        _database.delete("bookmark", null, null);
    }
}
