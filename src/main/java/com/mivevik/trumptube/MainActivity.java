/*
 * Runs the home screen: a three-tab pager (bookmark, popular, category fragments) under a search
 * bar, with a navigation drawer and a download icon in the toolbar. onCreate builds the views. It
 * registers a download broadcast receiver and checks for a finished or due self-update. It then
 * inspects the clipboard for a video link and starts background threads that fetch popular and
 * category JSON when the cache is missing or stale. Those threads post results to MainHandler,
 * which stores the JSON through AppUtils and asks the matching fragment to reload on the main
 * thread. onDestroy unregisters the receiver, stops and pauses downloads and drops pending handler
 * messages.
 */
package com.mivevik.trumptube;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.EventTracker;
import com.evralio.wakeup.service.WakeupService;
import com.evralio.wakeup.splash.AdEnabledChecker;
import com.cloudtech.appwall.AppwallHelper;
import com.cloudtech.appwall.CustomizeColor;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MonitorCopyPaste.MonitorCopyPasteService;
import com.mivevik.trumptube.adapter.MyFragmentAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.youtube.YoutubeUtils;
import com.mivevik.trumptube.download.database.DownloadDao;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.notification.NotificationHelper;
import com.mivevik.trumptube.download.services.DownloadService;
import com.mivevik.trumptube.fragment.MainBookMarkFragment;
import com.mivevik.trumptube.fragment.MainCategoryFragment;
import com.mivevik.trumptube.fragment.MainPopularFragment;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.VideoDomains;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = AppLog.tagFor(MainActivity.class);

    /**
     * Tab fragments, kept in the same order as titles so that index i of each list describes the
     * same tab; both are filled once in initViews and handed to MyFragmentAdapter.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Tab labels, parallel to fragments: index 0 bookmark, 1 popular, 2 category.
     */
    private List<String> titles = new ArrayList<String>();

    private MainBookMarkFragment bookMarkFragment = new MainBookMarkFragment();

    /**
     * Kept as a field so handleFetchedJson can tell this exact instance to reload when popular
     * JSON arrives.
     */
    private MainPopularFragment popularFragment = new MainPopularFragment();

    /**
     * Kept as a field so handleFetchedJson can tell this exact instance to reload when category
     * JSON arrives.
     */
    private MainCategoryFragment categoryFragment = new MainCategoryFragment();

    private ViewPager viewPager;
    private MyFragmentAdapter fragmentAdapter;
    private TabLayout tabLayout;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View navMask;

    /**
     * Holds the text read by the last checkClipboardUrl call; because it is a field, it keeps its
     * previous value when a later read finds no clipboard text.
     */
    private String clipboardText = "";

    private boolean initialized = false;

    /**
     * Set in onCreateOptionsMenu; stays null until the options menu is inflated, which is why
     * updateDownloadIcon checks it before use.
     */
    private MenuItem downloadMenuItem;
    private String currentUrl = "";

    /**
     * True until the first onResume of this activity instance has initialised AppwallHelper, so
     * that setup runs once per instance.
     */
    private boolean appwallPending = true;
    /**
     * Toolbar download icons indexed by the number of entries in MyApplication.downloadInfos;
     * updateDownloadIcon caps the index at 10, the last entry of these 11.
     */
    private int[] downloadIconIds = {
            R.mipmap.icon_down_1,
            R.mipmap.icon_down_1s1,
            R.mipmap.icon_down_1s2,
            R.mipmap.icon_down_1s3,
            R.mipmap.icon_down_1s4,
            R.mipmap.icon_down_1s5,
            R.mipmap.icon_down_1s6,
            R.mipmap.icon_down_1s7,
            R.mipmap.icon_down_1s8,
            R.mipmap.icon_down_1s9,
            R.mipmap.icon_down_1s10,
    };

    private AlertDialog progressDialog;
    private AlertDialog updateDialog;
    private FileInfo apkFileInfo = new FileInfo("TrumpTube_YoutubeDownload.apk", 0L,
            AppUtils.nextCounter(), 0L, "https://download.example/TrumpTube_OfficialPage.apk");

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * fetch threads are handled on that thread; set to null in onDestroy.
     */
    private Handler handler = new MainHandler(this);
    /**
     * Runs on the main thread. What 256 carries the popular-videos JSON from fetchPopularVideos
     * and 257 the category JSON from fetchCategories; each is saved through AppUtils before the
     * matching fragment reloads, so the fragment reads the new value. Other codes are ignored.
     */
    private void handleFetchedJson(Message msg) {
        switch(msg.what) {
            case 256:
                AppUtils.setYoutubePopularJson(this, "");
                AppUtils.setYoutubePopularJson(this, (String) msg.obj);
                popularFragment.loadIfVisible(true);
                break;
            case 257:
                AppUtils.setYoutubeCateJson(this, "");
                AppUtils.setYoutubeCateJson(this, (String) msg.obj);
                categoryFragment.loadIfVisible(true);
                break;
        }
    }

    /**
     * Holds the activity only through a weak reference, so messages still queued from a fetch
     * thread do not keep a finished activity in memory; once it has been collected, messages are
     * dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleFetchedJson(msg);
            }
        }
    }

    /**
     * Order matters: views must exist before initNavigation and initMenu use navigationView, and
     * the receiver is registered before any download broadcast can arrive. The storage permission
     * request is asynchronous, so checkNewApkDownload only proceeds if the permission was already
     * granted on an earlier run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        requestStoragePermission();

        initViews();
        initNavigation();
        initMenu();

        registerDownloadReceiver();
        checkNewApkDownload();

        checkClipboardUrl();

        startCopyPasteMonitor();

        // Reset to false in onStop.
        MyApplication.initialized = true;
        drawerLayout.closeDrawer(GravityCompat.START);

        // With no cached data, both feeds are fetched and the load time is stamped. Otherwise they
        // are refetched only when getTimeDifference between now and the last stamp exceeds
        // 3600000.
        if(AppUtils.getCachedData(this) ==  null) {
            fetchPopularVideos(); //1st fetch
            fetchCategories();
            AppUtils.setYoutubePopularLoadDate(this, AppUtils.getCurrentDateTime()); //update the fetchTimer to now.
        } else {
            long timeoutFetch = AppUtils.getTimeDifference(AppUtils.getCurrentDateTime(), AppUtils.getYoutubePopularLoadDate(this));
            if (timeoutFetch > 3600000) {
                fetchPopularVideos();
                fetchCategories();
                AppUtils.setYoutubePopularLoadDate(this, AppUtils.getCurrentDateTime()); //update the fetchTimer to now.
            }
        }

        // Started on every onCreate.
        Intent startIntent = new Intent(this, WakeupService.class);
        startService(startIntent);
    }



    /**
     * Below API 23 permissions are granted at install, so only newer versions request them at
     * runtime. Request code 1 is matched in onRequestPermissionsResult.
     */
    public void requestStoragePermission() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SYSTEM_ALERT_WINDOW}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome; if it is denied
        // the activity finishes.
        if (requestCode == 1) {

            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if(!granted){
                finish();
            }
        }

    }

    private void startCopyPasteMonitor(){

        Intent iStart = new Intent(this, MonitorCopyPasteService.class);
        startService(iStart);
    }

    /**
     * Picks the first matching rule and opens WebActivity through openSearch. First come any
     * listed domain not starting with "youtu", then any URL AppUtils.isSupportedVideoUrl accepts,
     * then YouTube links rewritten to the m.youtube.com form. Also runs from onResume, so a link
     * copied while the app was in the background is picked up on return.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void checkClipboardUrl(){
        // A user setting can turn the whole check off.
        if(!AppUtils.isClipboardCheckEnabled(this)){
            return;
        }

        //string extract
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboardText = clipboard.getText().toString();
            }
        } else{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.getText() != null) {
                clipboardText = clipboard.getText().toString();
            }
        }

        // Matches by plain substring, so a domain anywhere in the copied text opens the whole
        // text, not just the URL part.
        for (int i = 0; i < VideoDomains.domains.size(); i++) {
            String eachdomain = VideoDomains.domains.get(i).toString();
            // YouTube links are left to the branch below, which opens them in their m.youtube.com form
            if(clipboardText.contains(eachdomain) && !eachdomain.startsWith("youtu")) {
                openSearch(clipboardText);
                return;
            }
        }

        if(AppUtils.isSupportedVideoUrl(clipboardText)){
            openSearch(clipboardText);
            return;
        }

        // When no video id can be extracted, the bare mobile site is opened instead of giving up;
        // either way the method returns without reaching the log lines.
        if(clipboardText.contains("youtube.com") || clipboardText.contains("youtu.be") ) {
             String youtubeId = YoutubeUtils.extractVideoId(clipboardText);
            Log.e("tag", "youtubeId:" + youtubeId);
            if(TextUtils.isEmpty(youtubeId))   {
                openSearch("m.youtube.com");
            }else{
                String youtubeUrl = "m.youtube.com/watch?v=" + YoutubeUtils.extractVideoId(youtubeId);
                openSearch(youtubeUrl);
            }

            return;
        }

        AppLog.info(TAG, "no video url,no hot video web,go to mainactivity");
        AppLog.info(TAG, "no video url" + currentUrl);
    }


    /**
     * Fetches the popular feed for the country from AppUtils.getCountryCode on a new thread, with
     * 5-second connect and read timeouts. Lines are joined without separators, and the body goes
     * to the handler as message 256. Any exception is logged and dropped, so a failed fetch leaves
     * the stored JSON untouched.
     */
    private void fetchPopularVideos() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://cate.example/getVideos.php?country="+ AppUtils.getCountryCode(MainActivity.this) + "&cate=popular");
                    Log.e(TAG, "url" + url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(5 * 1000);
                    connection.setConnectTimeout(5 * 1000);
                    InputStream is = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }

                    String httpResult = builder + "";
                    Log.e(TAG, "data:" + httpResult);

                    // Bodies of 20 characters or fewer are not posted, so the previously stored
                    // popular JSON is kept.
                    if(httpResult.length() > 20) {
                        handler.obtainMessage(256, httpResult).sendToTarget();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get youtube popular json error:" + e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Same request pattern as fetchPopularVideos for the category feed, except the body is always
     * posted as message 257 whatever its length.
     */
    private void fetchCategories() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://cate.example/getCates.php");
                    Log.e(TAG, "url" + url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(5 * 1000);
                    connection.setConnectTimeout(5 * 1000);
                    InputStream is = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }

                    String httpResult = builder + "";
                    Log.e(TAG, "data:" + httpResult);

                    handler.obtainMessage(257, httpResult).sendToTarget();

                } catch (Exception e) {
                    Log.e(TAG, "get youtube cate json error:" + e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Runs synchronously on the main thread: the progress dialog is shown and dismissed within
     * this call. The version from AppUtils.getVersionCode is compared against 29. An empty value
     * defaults to 29, so no update is offered, while a non-numeric value makes parseInt throw.
     * Example: "31" gives 29 < 31, so the update dialog appears.
     */
    public void checkForUpdate() {

        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(R.layout.progress_custom);
        final TextView dialogContent = (TextView) progressDialog.getWindow().findViewById(R.id.message);
        dialogContent.setText(getString(R.string.updating));

        if (AppUtils.isNetworkConnected(this)) {
            int serverVersionCode = 29;
            if(!AppUtils.getVersionCode(this).trim().isEmpty()) {
                serverVersionCode = Integer.parseInt(AppUtils.getVersionCode(this).trim());
            }
            AppLog.info(TAG, "responseNew:" + serverVersionCode);
                if(29 < serverVersionCode) {
                    progressDialog.dismiss();
                    showUpdateDialog();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, getString(R.string.already), Toast.LENGTH_SHORT).show();
                }
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stamps the check time in yyyy-MM-dd HH:mm:ss, the pattern checkNewApkDownload uses to parse
     * it back, before offering a download. Cancel only closes the dialog; confirm starts
     * downloadAndInstallApk with true, whereas the automatic path in startApkDownload passes
     * false.
     */
    private void showUpdateDialog() {
        //get text current date time
        AppUtils.setUpdateCheckTime(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.show();
        updateDialog.getWindow().setContentView(R.layout.update_version_dialog);
        updateDialog.getWindow().findViewById(R.id.dialog_select_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        updateDialog.getWindow().findViewById(R.id.dialog_select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                AppUtils.downloadAndInstallApk(MainActivity.this, true);
            }
        });
    }

    /**
     * Replaces the stored intent so later getIntent calls see the newest launch intent rather than
     * the one that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * The icon refresh is delayed 1200 ms on a new main-thread Handler; if the menu is not yet
     * inflated then, updateDownloadIcon does nothing. The clipboard check runs before
     * super.onResume, and analytics sessions opened here are closed in onPause.
     */
    @Override
    public void onResume(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadIcon();
            }
        }, 1200);

        checkClipboardUrl();
        super.onResume();

        EventTracker.startSession(this);
        AppEventsLogger.activateApp(this);
        loadDownloadList();

        // AppwallHelper is initialised and themed only on the first resume of this instance; later
        // resumes skip it.
        if(appwallPending) {
            AppwallHelper.init(MyApplication.getAppContext(), "YOUR_APPWALL_SLOT_ID");
            Log.i(TAG, "Appwall init ad");
            appwallPending = false;
            CustomizeColor customizeColor = new CustomizeColor();
            customizeColor.setMainThemeColor(Color.parseColor("#da3227"));
            AppwallHelper.setThemeColor(customizeColor);
        }
    }

    /**
     * Fills MyApplication.downloadInfos from DownloadDao only when the list is null or empty.
     * Every restored task is marked FileInfo.RESTART, so none resumes by itself. If the list is
     * null, nothing is added because the final addAll needs a non-null list.
     */
    private void loadDownloadList(){
        // restore saved downloads as paused when the in-memory list is empty
        if(MyApplication.downloadInfos == null || MyApplication.downloadInfos.size() <= 0) {
            DownloadDao downLoadDao = new DownloadDao();
            ArrayList<FileInfo> localDownloads = downLoadDao.getAllTasks();
            ArrayList<FileInfo> tempInfos = new ArrayList<FileInfo>();

            if (localDownloads != null && localDownloads.size() > 0) {
                tempInfos.clear();

                for (int i = 0; i < localDownloads.size(); i++) {

                    FileInfo tempInfo = localDownloads.get(i);
                    tempInfo.status = FileInfo.RESTART;
                    tempInfos.add(tempInfo);
                }
            }

            if(tempInfos.size() > 0 && MyApplication.downloadInfos != null) {
                MyApplication.downloadInfos.addAll(tempInfos);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventTracker.endSession(this);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Clears the flag set in onCreate; onResume does not set it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.initialized = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // All tab setup happens here, so initNavigation and initMenu must run after this.
        initToolbar("", false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Opens the WebView favicon store in the app-private "icons" directory.
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        navMask = findViewById(R.id.nav_mask);

        TextView searchBar = (TextView) findViewById(R.id.tv_main_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        navigationView = (NavigationView)findViewById(R.id.nav_left);
        String myMainTitle = getString(R.string.main_activity_fragment_title_hot);
        String myMainPopularTitle = getString(R.string.main_activity_fragment_title_popular);
        String myMainCateTitle = getString(R.string.main_activity_fragment_title_category);

        titles.add(myMainTitle);
        titles.add(myMainPopularTitle);
        titles.add(myMainCateTitle);

        fragments.add(bookMarkFragment);
        fragments.add(popularFragment);
        fragments.add(categoryFragment);

        viewPager = (ViewPager) findViewById(R.id.vp_main);

        // The adapter pairs titles and fragments by index, and setupWithViewPager builds one tab
        // per adapter page.
        fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(fragmentAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_main);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Each drawer item sends the same event twice: a Google Analytics event in category "DaoHang",
     * action "CeLan", with the item's label, and an EventTracker event keyed "CeLan" with that
     * label. Then it does its own action.
     */
    private void initNavigation() {
        navigationView.setItemIconTintList(null);
        navigationView.setHorizontalScrollBarEnabled(false);
        navigationView.setVerticalScrollBarEnabled(false);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()){
                    // Home opens no new screen; it only sets the transition and closes the drawer.
                    case R.id.nav_home:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ZhuYe")
                                .build());

                        HashMap<String, String> flurryParamsHome = new HashMap<String, String>();
                        flurryParamsHome.put("CeLan", "ZhuYe");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsHome);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    case R.id.nav_my_video:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ShiPin")
                                .build());

                        HashMap<String, String> flurryParamsMyVideo = new HashMap<String, String>();
                        flurryParamsMyVideo.put("CeLan", "ShiPin");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsMyVideo);

                        startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    case R.id.nav_history:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("LiShi")
                                .build());

                        HashMap<String, String> flurryParamsHistory = new HashMap<String, String>();
                        flurryParamsHistory.put("CeLan", "LiShi");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsHistory);

                        startActivity(new Intent(MainActivity.this, WebHistoryActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    // Share, feedback, like, appwall, vivachat and update leave the drawer open.
                    case R.id.nav_share:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("FenXiang")
                                .build());

                        HashMap<String, String> flurryParamsShare = new HashMap<String, String>();
                        flurryParamsShare.put("CeLan", "FenXiang");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsShare);

                        AppUtils.shareApp(MainActivity.this);
                        break;
                    case R.id.nav_feedback:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("FanKui")
                                .build());

                        HashMap<String, String> flurryParamsFeedback = new HashMap<String, String>();
                        flurryParamsFeedback.put("CeLan", "FanKui");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsFeedback);

                        AppUtils.sendFeedbackEmail(MainActivity.this);
                        break;

                    case R.id.nav_like:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("DianZan")
                                .build());

                        HashMap<String, String> flurryParamsLike = new HashMap<String, String>();
                        flurryParamsLike.put("CeLan", "DianZan");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsLike);

                        AppUtils.openAppInStore(MainActivity.this, getPackageName());
                        break;
                    case R.id.nav_settings:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("SheZhi")
                                .build());

                        HashMap<String, String> flurryParamsSettings = new HashMap<String, String>();
                        flurryParamsSettings.put("CeLan", "SheZhi");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsSettings);

                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    case R.id.nav_appwall:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("YingYongQiang")
                                .build());

                        HashMap<String, String> flurryParamsAppwall = new HashMap<String, String>();
                        flurryParamsAppwall.put("CeLan", "YingYongQiang");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsAppwall);

                        AppwallHelper.showAppwall(MyApplication.getAppContext(), "YOUR_APPWALL_SLOT_ID");
                        break;

                    case R.id.nav_vivachat:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("Vivachat")
                                .build());

                        HashMap<String, String> flurryParamsVivachat = new HashMap<String, String>();
                        flurryParamsVivachat.put("CeLan", "Vivachat");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsVivachat);

                        String vivachatPackage = AppUtils.getVivachatPackageName(MainActivity.this);
                        AppUtils.launchOrInstallApp(MainActivity.this, vivachatPackage);

                        break;

                    case R.id.nav_how_to_use:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("XinShouYinDao")
                                .build());

                        HashMap<String, String> flurryParamsHowToUse = new HashMap<String, String>();
                        flurryParamsHowToUse.put("CeLan", "XinShouYinDao");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsHowToUse);

                        Intent intent = new Intent(MainActivity.this,HowToUseActivity.class);
                        intent.putExtra("fromWhere", "MainActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    case R.id.nav_update:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ShengJi")
                                .build());

                        HashMap<String, String> flurryParamsUpdate = new HashMap<String, String>();
                        flurryParamsUpdate.put("CeLan", "ShengJi");
                        EventTracker.logEvent(MainActivity.this, "DaoHang", flurryParamsUpdate);

                        checkForUpdate();
                        break;
                }

                // Returning false means the tapped item is not shown as selected in the drawer.
                return false;
            }
        });
    }

    /**
     * Only one of the appwall and vivachat items is ever visible. When AdEnabledChecker returns ""
     * for "vivachat_switch" the appwall item shows; any other value shows the vivachat item.
     */
    private void initMenu() {
        Menu menu = navigationView.getMenu();

        if("".equals(AdEnabledChecker.getConfigValue(this, "vivachat_switch"))) {
            menu.findItem(R.id.nav_appwall).setVisible(true);
            menu.findItem(R.id.nav_vivachat).setVisible(false);
        } else {
            menu.findItem(R.id.nav_appwall).setVisible(false);
            menu.findItem(R.id.nav_vivachat).setVisible(true);
        }
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE to be granted already, otherwise it only logs. A flag above 0,
     * set by actionReceiver when the update file finishes, leads straight to UpdateManager's
     * notice dialog. Otherwise a new download starts at most once per day, judged against the
     * stored check time.
     */
    private void checkNewApkDownload(){
        Log.e(TAG, "before whether install new apk");
        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int downloadFlag = AppUtils.getNewApkDownloadFinish(MainActivity.this);
            if(downloadFlag > 0) {
                UpdateManager mUpdateManager = new UpdateManager(MainActivity.this);
                mUpdateManager.showNoticeDialog();
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //get current sys datetime
                String currentParseDateTime = format.format(new Date());
                Date currentParseDate = null;
                Date previousParseDate = null;
                try {
                    //trasform previous datetime to Date
                    String preSaveDateTime = AppUtils.getUpdateCheckTime(MainActivity.this);

                    // A stored time that doesn't match yyyy-MM-dd HH:mm:ss throws ParseException,
                    // which is logged, so no download starts.
                    previousParseDate = format.parse(preSaveDateTime);
                    currentParseDate = format.parse(currentParseDateTime);

                    //diff between date
                    long diffInMillies = Math.abs(currentParseDate.getTime() - previousParseDate.getTime());
                    // Whole days by integer division, made non-negative by Math.abs. Example: 30
                    // hours is 108000000 ms / 86400000 = 1, so a download starts; 23 hours gives
                    // 0, so nothing happens.
                    long diffInDays = diffInMillies / (24 * 60 * 60 * 1000);

                    if(diffInDays >= 1) {
                        //update the stored check time
                        AppUtils.setUpdateCheckTime(MainActivity.this, AppUtils.getCurrentDateTime());

                        Log.e(TAG, "permission start download");
                        startApkDownload();
                    }

                    } catch (ParseException exception) {
                        Log.e(TAG, "e:error");
                    }
            }
        } else {
            Log.e(TAG, "no permission");
        }
    }

    /**
     * Downloads only when the version code is above 29, the same comparison checkForUpdate uses.
     * The finish flag is reset to 0 first, so checkNewApkDownload shows the install notice only
     * after actionReceiver sets it to 1 for a completed file.
     */
    private void startApkDownload(){
        String serverVersion = "";
         int serverVersionInt = 29;
         if(!AppUtils.getVersionCode(this).trim().isEmpty()) {
            serverVersion = AppUtils.getVersionCode(this).trim();
            serverVersionInt = Integer.parseInt(serverVersion);
         }

        if(29 < serverVersionInt) {
            //reset the flag

            Log.e(TAG, "download flag:0" );
            AppUtils.setNewApkDownloadFinish(MyApplication.getAppContext(), 0);
            AppLog.error(TAG, "before download apk");
            AppUtils.downloadAndInstallApk(MyApplication.getAppContext(), false);
        }
    }


    /**
     * Paired with unregisterReceiver in onDestroy; the action strings must match those broadcast
     * by the download code.
     */
    private void registerDownloadReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START");
        filter.addAction("ACTION_FINISH");
        filter.addAction("COMBINE_FINISH");

        registerReceiver(actionReceiver, filter);
    }

    /**
     * Every action refreshes the toolbar icon. Both finish actions also set the new-APK flag to 1
     * when the file is the app's update APK, whose name matches the one startApkDownload requests,
     * so the next checkNewApkDownload shows the install dialog.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_START".equals(intent.getAction())) {
                updateDownloadIcon();
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                // Assumes the broadcast carries a "fileInfo" extra; the "fileName" extra is
                // assumed the same way for COMBINE_FINISH.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo.getFileName().equals("TrumpTube_YoutubeDownload.apk")) {
                    Log.e(TAG, "download flag:1");
                    AppUtils.setNewApkDownloadFinish(MainActivity.this, 1);
                }

                updateDownloadIcon();
            } else if ("COMBINE_FINISH".equals(intent.getAction())) {
                String holdFileName = intent.getStringExtra("fileName");
                if (holdFileName.equals("TrumpTube_YoutubeDownload.apk")) {
                    AppUtils.setNewApkDownloadFinish(MainActivity.this, 1);
                    }

                updateDownloadIcon();
            }
        }
    };

    /**
     * Picks the icon by the number of tracked downloads, capped at 10: 3 downloads show
     * icon_down_1s3, and 12 downloads show icon_down_1s10. It assumes MyApplication.downloadInfos
     * is not null.
     */
    private void updateDownloadIcon(){
        int iconIndex = MyApplication.downloadInfos.size();

        if(iconIndex > 9){
            iconIndex = 10;
        }

        if(downloadMenuItem != null) {
            downloadMenuItem.setIcon(getResources().getDrawable(downloadIconIds[iconIndex]));
        }
    }

    /**
     * Every keyword, even an empty one, is logged to Google Analytics first. An empty keyword only
     * shows a toast; any other value goes to WebActivity as the "search_word" extra.
     */
    private void openSearch(String keyword) {
        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("SouSuo")
                .setAction("Value")
                .setLabel(keyword)
                .build());

        if(keyword.equals("")){
            Toast.makeText(this, "please input content", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("search_word", keyword);
            startActivity(intent);
            overridePendingTransition(R.anim.scale_in_center, R.anim.scale_out_center);
        }
    }

    /**
     * Open drawers on either side are closed first. Otherwise the home screen is brought forward
     * instead of calling super, so this activity is not finished by Back.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            goHome();
        }
    }

    private void goHome(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Keeps the download item so updateDownloadIcon can swap its icon later.
        downloadMenuItem = menu.findItem(R.id.action_download);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The download action opens MyVideoActivity after closing the left drawer if open. Every other
     * item is logged under a different label and passed to the base class, whose return value is
     * used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_download:

                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DingBu")
                        .setLabel("XiaZai")
                        .build());

                HashMap<String, String> flurryParamsDownload = new HashMap<String, String>();
                flurryParamsDownload.put("DingBu", "XiaZai");
                EventTracker.logEvent(this, "ShouYe", flurryParamsDownload);

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
                result = true;
                break;
            default:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DingBu")
                        .setLabel("DaoHang")
                        .build());

                HashMap<String, String> flurryParamsNavigation = new HashMap<String, String>();
                flurryParamsNavigation.put("DingBu", "DaoHang");
                EventTracker.logEvent(this, "ShouYe", flurryParamsNavigation);

                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Asks DownloadService to stop everything, unregisters the receiver from onCreate, pauses all
     * FileDownloader tasks, cancels notifications and leaves ActivityRegistry. Pending handler
     * messages are removed so no fetched JSON reaches this finished activity. After handler is set
     * to null, a fetch thread still running hits an exception that its catch block logs.
     */
    @Override
    protected void onDestroy(){
        AppLog.info(TAG, "fragment onDestory");

        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("ACTION_STOP_ALL");
        startService(intent);
        unregisterReceiver(actionReceiver);
        FileDownloader.getImpl().pauseAll();
        NotificationHelper.getInstance().cancelAllNotifications();
        ActivityRegistry.getInstance().removeActivity(this);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    /**
     * Reached only for touches no view consumed, such as empty space. The keyboard is hidden for
     * the focused view, and returning true marks the event consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
        }
        return true;
    }

    /**
     * Normal dispatch happens first. Then, if an EditText held focus and a finger lifts outside
     * it, focus is cleared and the keyboard hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View mView = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if(mView instanceof EditText){
            View v = getCurrentFocus();
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the parent's coordinates to compare with
            // getLeft/getRight. Example: view on screen at x=100 with getLeft 20 and a touch at
            // raw x=50 gives 50+20-100 = -30, left of 20, so it is outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if(event.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()))
            {
                mView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return ret;
    }
}
