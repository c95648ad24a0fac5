/*
 * Shows a vertical list of bookmarks and opens the chosen URL in WebActivity. onCreate sets up the
 * toolbar and RecyclerView, fills the bookmarks list, hands that list to BookmarkListAdapter, and
 * then attaches a selection listener to the adapter. The list comes from the cache entry "items"
 * when one exists, otherwise from a built-in set. The order matters: the list must be filled
 * before the adapter is built, and the adapter must exist before the listener can be set on it.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivevik.trumptube.adapter.BookmarkListAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.utils.CacheStore;

import java.util.ArrayList;

public class BookMarkListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BookmarkListAdapter adapter;
    /**
     * Backing list handed to the adapter; it starts empty and is filled once by loadBookmarks
     * during onCreate.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark_list);

        // toolbar is not declared in this class, so it is a field inherited from BaseActivity, as
        // is setToolbarTitle.
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, this.getString(R.string.nav_bookmark));
        // The action bar is null-checked before the up arrow is enabled; taps on that arrow arrive
        // in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview_bookmark_list);
        // Vertical and not reversed, so the first bookmark added appears at the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        this.loadBookmarks();
        this.setupAdapter();
        this.setupClickListener();
    }

    /**
     * Appends to bookmarks rather than replacing it, so calling this twice would duplicate every
     * entry.
     */
    private void loadBookmarks() {
        // The cached object is cast without a check, so whatever is stored under "items" must be
        // an ArrayList of Bookmark; a missing entry comes back as null and selects the built-in
        // set below.
        ArrayList<Bookmark> cachedBookmarks = (ArrayList<Bookmark>) CacheStore.get(this).getAsObject("items");
        if (cachedBookmarks != null) {
            bookmarks.addAll(cachedBookmarks);
        } else {
            // Built-in set of 23 literal entries plus one more after them, 24 in all, each tagged
            // "all" and carrying a large and a small icon resource name. Nothing here writes this
            // set back to the cache, so it is rebuilt on every launch until something else stores
            // "items".
            bookmarks.add((new Bookmark("http://www.facebook.com/", "all", "Facebook", "icon_bookmark_facebook", "icon_bookmark_small_facebook")));
            bookmarks.add((new Bookmark("http://www.instagram.com/", "all", "Instagram", "icon_bookmark_instagram", "icon_bookmark_small_instagram")));
            bookmarks.add((new Bookmark("http://www.funnyordie.com/", "all", "FUNNYorDIE", "icon_bookmark_funnyordie", "icon_bookmark_small_funnyordie")));
            bookmarks.add((new Bookmark("http://www.dailymotion.com/", "all", "Dailymotion", "icon_bookmark_dailymotion", "icon_bookmark_small_dailymotion")));
            bookmarks.add((new Bookmark("http://www.liveleak.com/", "all", "LiveLeak", "icon_bookmark_liveleak", "icon_bookmark_small_liveleak")));
            bookmarks.add((new Bookmark("http://www.videobash.com/", "all", "Videobash", "icon_bookmark_videobash", "icon_bookmark_small_videobash")));
            bookmarks.add((new Bookmark("http://www.vimeo.com/", "all", "Vimeo", "icon_bookmark_vimeo", "icon_bookmark_small_vimeo")));
            bookmarks.add((new Bookmark("http://www.tu.tv/", "all", "TuTv", "icon_bookmark_tutv", "icon_bookmark_small_tutv")));
            bookmarks.add((new Bookmark("http://www.acunn.com/", "all", "ACUNN", "icon_bookmark_acunn", "icon_bookmark_small_acunn")));
            bookmarks.add((new Bookmark("http://smotri.com/", "all", "Smotri", "icon_bookmark_smotri", "icon_bookmark_small_smotri")));
            bookmarks.add((new Bookmark("http://vk.com/", "all", "VK", "icon_bookmark_vk", "icon_bookmark_small_vk")));
            bookmarks.add((new Bookmark("http://www.meipai.com/", "all", "Meipai", "icon_bookmark_meipai", "icon_bookmark_small_meipai")));
            bookmarks.add((new Bookmark("http://www.youku.com/", "all", "YOUKU", "icon_bookmark_youku", "icon_bookmark_small_youku")));
            bookmarks.add((new Bookmark("https://www.myvideo.de/", "all", "Myvideo", "icon_bookmark_myvideo", "icon_bookmark_small_myvideo")));
            bookmarks.add((new Bookmark("http://www.t-online.de/tv", "all", "T-OnLine", "icon_bookmark_tonline", "icon_bookmark_small_tonline")));
            bookmarks.add((new Bookmark("http://shortfil.ms/", "all", "Shortfilm", "icon_bookmark_shortfilm", "icon_bookmark_small_shortfilm")));
            bookmarks.add((new Bookmark("http://mp3.zing.vn/", "all", "Zing-mp3", "icon_bookmark_zingmp3", "icon_bookmark_small_zingmp3")));
            bookmarks.add((new Bookmark("http://www.nhaccuatui.com/", "all", "NHAC", "icon_bookmark_nhaccuatui", "icon_bookmark_small_nhaccuatui")));
            bookmarks.add((new Bookmark("http://tv.zing.vn/", "all", "Zing-TV", "icon_bookmark_zingtv", "icon_bookmark_small_zingtv")));
            bookmarks.add((new Bookmark("http://video.webindia123.com/", "all", "Webindia123", "icon_bookmark_webindia123", "icon_bookmark_small_webindia123")));
            bookmarks.add((new Bookmark("http://www.oneindia.com/videos/", "all", "Oneindia", "icon_bookmark_oneindia", "icon_bookmark_small_oneindia")));
            bookmarks.add((new Bookmark("http://www.sonyliv.com/", "all", "SonyLIV", "icon_bookmark_sonyliv", "icon_bookmark_small_sonyliv")));
            bookmarks.add((new Bookmark("http://www.iplt20.com/", "all", "IPL", "icon_bookmark_iplt20", "icon_bookmark_small_iplt20")));
            // The last entry takes its title from a string resource instead of a literal, so the
            // title follows the app's current locale.
            String sexVideo = getResources().getString(R.string.bookmark_sex_video);
            bookmarks.add(new Bookmark("http://hotsexylady.me/", "all", sexVideo, "icon_bookmark_sexvideo", "icon_bookmark_small_sexvideo"));
        }
    }

    private void setupAdapter() {
        // Runs after loadBookmarks, so the adapter receives the already-filled list.
        adapter = new BookmarkListAdapter(this, this.bookmarks);
        recyclerView.setAdapter(adapter);
    }

    private void setupClickListener() {
        // Must run after setupAdapter; while adapter is still null this call would throw.
        adapter.setListener(new BookmarkListAdapter.OnBookmarkSelectedListener() {
            @Override
            public void onBookmarkSelected(String url) {
                Intent intent = new Intent(BookMarkListActivity.this, WebActivity.class);
                // WebActivity reads the URL under the key "bookmarklist", so renaming the key here
                // needs the same change on the reading side.
                intent.putExtra("bookmarklist", url);
                startActivity(intent);
                // Has to follow startActivity so the scale animations replace the default
                // transition for that launch.
                overridePendingTransition(R.anim.scale_in_center, R.anim.scale_out_center);
                // Finishing this screen means Back from the web page does not return to the list.
                BookMarkListActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back; the item is still passed to super afterwards and that
                // result is returned.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
