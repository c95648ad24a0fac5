/*
 * A search screen with an autocomplete field in the toolbar, fed by saved history, above a grid of
 * hot words loaded from a remote JSON service or from a cached copy. Every way of submitting a
 * term (keyboard search action, dropdown pick, hot-word tap) goes through startSearch, which logs
 * an analytics event, opens WebActivity and finishes this screen. Hot words are fetched on a
 * background thread and handed to the UI thread through handler messages 7 (show the list) and 8
 * (clear and show empty). The hotWords list is shared between those threads and locked on itself
 * while being filled or shuffled. onCreate's order matters: setupViews assigns the toolbar that
 * setupSearchView searches, and applyIntentUrl writes into the field setupSearchView finds.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.adapter.CustomAutoCompleteView;
import com.mivevik.trumptube.adapter.HotWordAdapter;
import com.mivevik.trumptube.adapter.StringListAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.RangeSplit;
import com.mivevik.trumptube.utils.ScreenUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements HotWordAdapter.HotWordItemClickListener {


    public AutoCompleteTextView searchInput;
    public StringListAdapter historyAdapter;
    private RecyclerView hotWordList;
    private ImageView refreshButton;
    private HotWordAdapter hotWordAdapter;
    /**
     * Holds the last "web_load_url" extra; it may become null when the extra is absent.
     */
    private String initialUrl = "";
    /**
     * Split of the screen width whose count sets the grid's columns; the same object is passed to
     * HotWordAdapter.
     */
    RangeSplit gridConfig;
    /**
     * Filled by loadHotWords, possibly from a worker thread, and shuffled by the refresh button;
     * both lock on this list.
     */
    List<String> hotWords = new ArrayList<String>();
    /**
     * Created while the activity is built on the main thread, so it is bound to that thread's
     * looper and handleMessage can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    hotWordAdapter.updateHotWords(hotWords);
                    hotWordList.setAdapter(hotWordAdapter);
                    break;
                // The failure path: clears anything already loaded and shows an empty grid.
                case 8:
                    hotWords.clear();
                    hotWordAdapter.updateHotWords(hotWords);
                    hotWordList.setAdapter(hotWordAdapter);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_search);
        setupViews();
        setupSearchView();
        applyIntentUrl();
        setupHotWords();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required so applyIntentUrl reads the new intent's extras rather than the
        // original ones.
        setIntent(intent);
        applyIntentUrl();
    }

    private void applyIntentUrl() {
        initialUrl = getIntent().getStringExtra("web_load_url");
        // A missing extra or "about:blank" leaves the field's text unchanged.
        if (initialUrl != null && !initialUrl.equals("about:blank")) {
            searchInput.setText(initialUrl);
        }
    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        hotWordList = (RecyclerView)findViewById(R.id.recycler_hotword);
        refreshButton = (ImageView)findViewById(R.id.iv_hotword_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locks the list so the shuffle cannot run while the worker thread is still adding
                // words.
                synchronized (hotWords) {
                    Collections.shuffle(hotWords);
                    hotWordAdapter.updateHotWords(hotWords);
                }
            }
        });

    }
    private void setupSearchView() {
        // The view is looked up inside the toolbar and cast to CustomAutoCompleteView, so the
        // layout must provide that type under this id.
        searchInput = (CustomAutoCompleteView) toolbar.findViewById(R.id.toolbar_title);
        searchInput.setSelectAllOnFocus(true);

        // Suggestions come from the bookmark database's getUrls for the argument "5".
        ArrayList<String> historyList = MyApplication.getBookmarkDb().getUrls("5");
        historyAdapter = new StringListAdapter(this, R.layout.autocomplete_item,historyList);
        searchInput.setAdapter(historyAdapter);
        searchInput.setDropDownBackgroundResource(R.drawable.background_search_history);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handledSearch = false;

                // Only the keyboard's search action is handled; returning false for others leaves
                // their default handling in place.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        startSearch(searchInput.getText().toString());
                        handledSearch = true;
                        break;
                    default:
                        break;
                }
                return handledSearch;
            }
        });

        // Both selection and click start a search, so highlighting a dropdown entry with keys or a
        // trackball also submits it.
        searchInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                startSearch(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startSearch(parent.getItemAtPosition(position).toString());
            }
        });
        // Selects the whole text when it has more than one character; returning false lets the
        // default long-press handling continue.
        searchInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("devtag","long click");
                if(searchInput.getText().length() > 1)
                searchInput.setSelection(0,searchInput.getText().length());
                searchInput.setFocusable(true);
                return false;
            }
        });

    }
    private void setupHotWords() {
        // Must run before screenWidth is read on the next line.
        ScreenUtils.init(this);
        gridConfig = new RangeSplit().split(ScreenUtils.screenWidth, ScreenUtils.screenWidth/2, 4);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridConfig.count);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        hotWordList.setLayoutManager(gridLayoutManager);
        // Adds 8 raw pixels on each side of every cell, so neighbouring cells end up 16 pixels
        // apart.
        hotWordList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                 outRect.top = 8;
                 outRect.bottom = 8;
                 outRect.left = 8;
                 outRect.right = 8;
            }
        });
        hotWordList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Bookmark click", "recylcerview click");
            }
        });

        hotWordAdapter = new HotWordAdapter(this, gridConfig);
        hotWordList.setAdapter(hotWordAdapter);
        loadHotWords();

    }
    private void loadHotWords() {
        // A one-element array so the anonymous Runnable can change the text while the local itself
        // stays final.
        final String[] data = {""};
        Log.e("SearchActivity","get hot words current time:" + AppUtils.getCurrentDateTime());
        Log.e("SearchActivity","get hot words json time:" + AppUtils.getHotwordLoadDate(this));
        Log.e("SearchActivity","get hot words diff time:" + AppUtils.getTimeDifference(AppUtils.getCurrentDateTime(), AppUtils.getHotwordLoadDate(this)));
        // the cached hot words are used for one hour
        if(AppUtils.getHotwordsJson(this).equals("") || AppUtils.getTimeDifference(AppUtils.getCurrentDateTime(), AppUtils.getHotwordLoadDate(this)) >= 3600000){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        // The request is tagged with the device's country code from CountryUtils.
                        URL url = new URL("http://api.hotwords.example/gethotwords.php?country=" + CountryUtils.getCountryCode(SearchActivity.this));
                        Log.e("SearchActivity", "url" + url);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Read and connect each give up after 5 seconds, and the exception then
                        // leads to message 8.
                        conn.setReadTimeout(5000);//milliseconds
                        conn.setConnectTimeout(5000);
                        InputStream is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // readLine drops line breaks, so the body is joined into one string
                        // without them.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        data[0] += sb;
                        Log.e("SearchActivity", "data:" + data[0]);

                        // The body must be an object with a "use" string and a "words" array; a
                        // missing key throws and ends in message 8 without updating the cache.
                        JSONObject responseJSON = new JSONObject(data[0]);

                        String use = responseJSON.getString("use");
                        JSONArray words = responseJSON.getJSONArray("words");
                        // only a body that parses is cached
                        AppUtils.setHotwordsJson(SearchActivity.this, data[0]);
                        // The load time is stored with the body, and the freshness check in the
                        // condition above reads it.
                        AppUtils.setHotwordLoadDate(SearchActivity.this, AppUtils.getCurrentDateTime());
                        AppUtils.setSearchKeyword(SearchActivity.this, use);
                        synchronized (hotWords) {
                            for (int i = 0; i < words.length(); i++) {
                                hotWords.add(words.getString(i));
                            }
                        }
                        // The words reach the UI thread through message 7, with hotWords itself as
                        // the message object.
                        if(use.equals("1"))
                            handler.obtainMessage(7,hotWords).sendToTarget();
                        else
                            handler.obtainMessage(7,hotWords).sendToTarget();

                    } catch (Exception e) {
                        // Any failure (network, timeout, HTTP error or bad JSON) sends message 8,
                        // which clears the list on the UI thread.
                        handler.obtainMessage(8,hotWords).sendToTarget();
                        Log.e("SearchActivity", "error:" + e.toString());
                    } finally {
                        // Disconnects in every case, including after a failed read.
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            }).start();
        }else {
            // The cached copy is parsed directly on the calling thread and the result is still
            // delivered through the handler.
            data[0] = AppUtils.getHotwordsJson(SearchActivity.this);
            try {
                JSONObject responseJSON = new JSONObject(data[0]);
                String use = responseJSON.getString("use");
                JSONArray words = responseJSON.getJSONArray("words");
                for (int i = 0; i < words.length(); i++) {
                    hotWords.add(words.getString(i));
                }
                if(use.equals("1"))
                    handler.obtainMessage(7,hotWords).sendToTarget();
                else
                    handler.obtainMessage(7,hotWords).sendToTarget();
            }catch (JSONException e) {
                // A cached body that fails to parse clears the grid the same way as a failed
                // fetch.
                handler.obtainMessage(8, hotWords).sendToTarget();
                Log.e("SearchActivity", "error:" + e.toString());
            }
        }
    }
    private void startSearch(String searchWord) {
            // The analytics event is sent before the empty check, so empty submissions are
            // reported too.
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("SearchActivity")
                    .setAction("search content:" + searchWord)
                    .build());
        // An empty term only shows a toast and the screen stays open.
        if(searchWord.equals("")) {
            Toast.makeText(SearchActivity.this, "please input content", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("search_word", searchWord);
            startActivity(intent);
            overridePendingTransition(R.anim.scale_in_center,R.anim.scale_out_center);
            // Finishing removes this screen from the back stack, so backing out of WebActivity
            // does not return here.
            SearchActivity.this.finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onHotWordClick(String word) {
        // Empty words are ignored. Others get "&p=hw" appended before searching, so "news" is sent
        // as "news&p=hw" in both the analytics action and the extra.
        if(word.length() > 0)
          startSearch(word + "&p=hw");

    }
}
