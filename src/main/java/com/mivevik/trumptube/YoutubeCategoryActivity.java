/*
 * Lists the videos of one category, fetched from a server for the user's country. onCreate picks
 * the category and title from the intent, starts loadVideos on a single background thread, and
 * sets up the views. The thread reads the whole response and posts it as a message with what code
 * 256 to CategoryHandler, which passes it to handleResponse on the main thread. handleResponse
 * parses the json with Gson, falling back to a locally stored json when the response is too short,
 * and fills the adapter. The loading hint stays visible until a parse yields at least one video.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivevik.trumptube.adapter.PopularVideoAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.model.YoutubePopularJsonModel;
import com.mivevik.trumptube.model.YoutubePopularModel;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YoutubeCategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PopularVideoAdapter adapter;
    private ArrayList videos = new ArrayList();
    ArrayList<YoutubePopularModel> popularModels = new ArrayList<>();

    public YoutubePopularJsonModel popularJson;

    private TextView hintView;

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper, where views may be touched.
     */
    private Handler handler = new CategoryHandler(YoutubeCategoryActivity.this);

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case 256:
                String json = (String) msg.obj;
                // a too short response is replaced by the locally stored json
                if (json.length() < 100) {
                    json = AppUtils.getYoutubePopularJson(YoutubeCategoryActivity.this);
                }
                popularJson = new Gson().fromJson(json, YoutubePopularJsonModel.class);
                // If parsing gives null or no videos, nothing changes and the loading hint
                // remains. Otherwise the new videos are appended to popularModels, which is then
                // passed to the adapter.
                if (popularJson != null && popularJson.getVideos().size() > 0) {
                    popularModels.addAll(popularJson.getVideos());
                    adapter.setVideos(popularModels);
                    recyclerView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_category);
        Intent intent = getIntent();
        String category_word = intent.getStringExtra("category_word");
        if (category_word == null)
            category_word = "YoutubePopular";
        String category_title = intent.getStringExtra("category_title");
        if (category_title == null)
            category_title = "YoutubePopular";
        setupToolbar(category_title);
        // A missing extra and the literal "YoutubePopular" both end up as the query value
        // "popular", while the toolbar keeps the title as given.
        if (category_word.equals("YoutubePopular"))
            category_word = "popular";
        // Loading starts before initViews. This works because the result arrives as a message that
        // is handled only after onCreate has returned on the main thread.
        loadVideos(category_word);
        initViews();
    }

    private void setupToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText("It's loading");
        recyclerView = (RecyclerView) findViewById(R.id.rv_category);
        adapter = new PopularVideoAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 0;
                // A one-pixel bottom offset under each row leaves a thin gap that acts as a
                // divider.
                outRect.bottom = 1;
                outRect.left = 0;
                outRect.right = 0;
            }
        });
    }

    private void loadVideos(final String category) {
        // A new single-thread executor is created for each call. Calling shutdown() right after
        // execute lets the queued task finish and then lets the thread end.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        String urlPath = "http://cate.videoapp.example/getVideos.php?country=" + AppUtils.getCountryCode(YoutubeCategoryActivity.this) + "&cate=" + category;
                        URL url = new URL(urlPath);
                        Log.e("YoutubeCategoryActivity", "url" + url);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Connecting and reading each time out after 5000 ms. Any failure is only
                        // logged and no message is sent, so the hint stays.
                        conn.setReadTimeout(5000);
                        conn.setConnectTimeout(5000);
                        InputStream in = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder response = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            // Lines are concatenated without their line breaks, so the string is
                            // the body minus its newline characters.
                            response.append(line);
                        }
                        String jsonStr = "" + response;
                        Log.e("YoutubeCategoryActivity", "data:" + jsonStr);
                        handler.obtainMessage(256, jsonStr).sendToTarget();
                    } catch (Exception e) {
                        Log.e("YoutubeCategoryActivity", "get youtube popular json error:" + e.toString());
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            });
        threadPool.shutdown();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back, and super is still called afterwards.
            YoutubeCategoryActivity.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private static class CategoryHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding the activity alive. Once the
         * activity is collected, its messages are dropped.
         */
        private final WeakReference<YoutubeCategoryActivity> activityRef;

        public CategoryHandler(YoutubeCategoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            YoutubeCategoryActivity activity = activityRef.get();
            if (activity != null)
                activity.handleResponse(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are removed so handleResponse never runs on a destroyed activity. A
        // fetch that finishes later meets the null handler inside loadVideos' try block, where the
        // exception is only logged.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
