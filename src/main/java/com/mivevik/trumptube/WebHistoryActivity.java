/*
 * Shows the browsing history as an expandable list grouped by date and lets the user open, delete,
 * share or clear entries. onCreate wires the list listeners and starts HistoryLoader.
 * HistoryLoader reads the dates, and each date's entries, from the history DAO on a pool thread
 * into headers and childMap, builds the adapter, and attaches it on the main thread. The adapter
 * shares those two collections, so every later change (a single removal or a full clear) edits
 * them in place and then calls notifyDataSetChanged. Each delete, share and clear action also
 * sends an event to Google Analytics and to MobclickAgent.
 */
package com.mivevik.trumptube;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.adapter.ExpandableHistoryAdapter;
import com.mivevik.trumptube.adapter.ItemChangeListener;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.model.WebHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebHistoryActivity extends BaseActivity implements ItemChangeListener {

    private ExpandableListView historyList;
    private List<String> headers;
    private HashMap<String, List<WebHistory>> childMap;
    public static String actionAddBookmark = "ACTION_ADD_BOOKMARK";
    private ExpandableHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.action_web_history));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        historyList = (ExpandableListView) findViewById(R.id.lvExp);
        historyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView eListView, View view,
                                        int groupPosition, long id) {

                // Returning false keeps the default expand and collapse behaviour when a group is
                // tapped.
                return false;
            }
        });

        historyList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
            }
        });

        historyList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
            }
        });

        historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A position maps to data through the header at groupPosition, which is the key
                // into childMap for that date's entries.
                WebHistory webHistory = childMap.get(headers.get(groupPosition)).get(childPosition);
                Intent intent = new Intent(WebHistoryActivity.this, WebActivity.class);
                // WebActivity receives the entry's url, together with a mode value and a flag
                // saying the page was opened from history.
                intent.putExtra("switchMode", 1);
                intent.putExtra("url", webHistory.getUrl());
                intent.putExtra("fromWebHistory", true);
                WebHistoryActivity.this.startActivity(intent);
                return false;
            }
        });
        new HistoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemsChanged(int sectionPos, int childPos, int menuIndex) {
        // The item is captured before the switch so both actions work on the entry the popup was
        // opened for. The popup is closed whichever action was picked, and an index other than 0
        // or 1 only closes it.
        final WebHistory item = childMap.get(headers.get(sectionPos)).get(childPos);
        historyAdapter.popupWindow.dismiss();
        // 0: delete the entry, 1: share it
        switch (menuIndex) {
            case 0: {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("LiShi")
                        .setAction("ShanChu")
                        .build());
                HashMap<String, String> map = new HashMap<>();
                map.put("ShanChu", "ShanChu");
                MobclickAgent.onEvent(this,"LiShi",map);
                removeHistoryItem(sectionPos, childPos, item.getUrl());
                break;
            }
            case 1: {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("LiShi")
                        .setAction("FenXiang")
                        .build());
                HashMap<String, String> map = new HashMap<>();
                map.put("FenXiang", "FenXiang");
                MobclickAgent.onEvent(this,"LiShi",map);
                shareHistoryItem(item.getUrl(), item.getTitle());
            }
            break;
        }
    }

    void removeHistoryItem(int sectionPos, int childPos, String url) {
        // The database row is deleted by url first, then the in-memory child at childPos, so the
        // list refreshes without a reload. The positions come straight from the popup and must
        // still match childMap.
        MyApplication.getHistoryDao().deleteHistory(url);
        childMap.get(headers.get(sectionPos)).remove(childPos);
        historyAdapter.notifyDataSetChanged();
    }

    void shareHistoryItem(String url, String title) {
        // The shared text is the title, a line break and the url, then another line break with the
        // share line and the site link. For title T and url U, it begins with T, a line break,
        // then U.
        String itemInfo = title + "\n" + url;
        String shareTail = "\n" + getString(R.string.share_to_friends_text) + "http://www.videoapp.example/";
        String txt = itemInfo + shareTail;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent.setType("text/plain");
        // createChooser makes the system show the app picker every time, with the given chooser
        // title.
        startActivity(Intent.createChooser(intent, getString(R.string.chose_share_client)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("LiShi")
                        .setAction("QingKong")
                        .build());
                HashMap<String, String> map = new HashMap<>();
                map.put("QingKong", "QingKong");
                MobclickAgent.onEvent(this,"LiShi",map);
                showClearHistoryDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showClearHistoryDialog() {
        // headers stays null until HistoryLoader has run and is empty after a clear. In both cases
        // a toast is shown instead of the dialog.
        if (headers != null && headers.size() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_history)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database and the two shared collections are cleared together.
                            // The adapter holds the same headers and childMap, so
                            // notifyDataSetChanged is enough to empty the view.
                            MyApplication.getHistoryDao().clearHistory(0);
                            headers.clear();
                            childMap.clear();
                            historyAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // Button colours are applied after show(), once the dialog's buttons exist.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else
            Toast.makeText(this, R.string.no_web_history, Toast.LENGTH_LONG).show();
    }

    class HistoryLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fresh collections are built on the worker thread on every run and stored in the
            // fields that the adapter and the click handlers read later.
            headers = new ArrayList<>();
            childMap = new HashMap<>();
            headers.addAll(MyApplication.getHistoryDao().getHistoryDates());
            Log.v("just for this page", "listDataHeader.size() " + headers.size());
            // Each date yields one group. With dates d1 and d2, childMap maps d1 and d2 to their
            // own entry lists, and the groups follow the order in which getHistoryDates returned
            // the dates.
            if (headers.size() > 0) {
                for (String date : headers) {
                    List<WebHistory> dayHistory = MyApplication.getHistoryDao().getHistoryByDate(date);
                    childMap.put(date, dayHistory);
                }
            }
            // The adapter is built here but attached only in onPostExecute, on the main thread.
            historyAdapter = new ExpandableHistoryAdapter(WebHistoryActivity.this, headers, childMap);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            showHistoryList(params);
        }

        protected void showHistoryList(Void params) {
            historyList.setAdapter(historyAdapter);
            // Only the first group, the first date returned by the DAO, is expanded. With no
            // dates, nothing is expanded and the list stays empty.
            if (headers.size() > 0) {
                historyList.expandGroup(0);
            }
            super.onPostExecute(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions start here and end in onPause, so both libraries time each visit.
        MobclickAgent.onResume(WebHistoryActivity.this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }
}
