package com.mivevik.trumptube;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.cloudtech.appwall.AppwallHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MonitorCopyPaste.MonitorCopyPasteService;
import com.mivevik.trumptube.adapter.BookmarkAdapter;
import com.mivevik.trumptube.adapter.DownloadAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.bookmark.BookmarkDialog;
import com.mivevik.trumptube.download.database.DownloadDao;
import com.mivevik.trumptube.download.database.DownloadStore;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.notification.NotificationHelper;
import com.mivevik.trumptube.download.services.DownloadService;
import com.mivevik.trumptube.extras.AdBridge;
import com.mivevik.trumptube.extras.ScriptProvider;
import com.mivevik.trumptube.model.DownloadVideo;
import com.mivevik.trumptube.model.VideoInfo;
import com.mivevik.trumptube.model.WebHistory;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.BitmapUtil;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.NetworkUtils;
import com.mivevik.trumptube.utils.ScreenUtils;
import com.mivevik.trumptube.utils.StringHelper;
import com.mivevik.trumptube.view.MyWebView;
import com.mivevik.trumptube.youtube.MediaInfo;
import com.mivevik.trumptube.youtube.YoutubeExtractor;
import com.mivevik.trumptube.youtube.YoutubeItem;
import com.mivevik.trumptube.youtube.YoutubeUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    public TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private Button hintButton;
    private LinearLayout navLayout;
    private LinearLayout noInternetLayout;
    private LinearLayout loadErrorLayout;
    private LinearLayout keywordErrorLayout;

    private MyWebView webView = null;
    private FrameLayout customViewContainer;

    public ProgressBar progressBar;
    private ImageView downloadIcon;

    private View viewDownloadVideoPopup;
    com.facebook.ads.AdView facebookBannerAd;
    private AdView adView;

    private ImageView bottomBackIcon;
    private ImageView bottomForwardIcon;
    private ImageView bottomRefreshIcon;
    private ImageView bottomShareIcon;
    private ImageView bottomBookmarkIcon;

    private NavigationView navigationView;
    private MenuItem downloadMenuItem;

    private final static String logTag = AppLog.tagFor(WebActivity.class);
    private int pageIndex = 0;
    private String statsSource = "moren";
    private Boolean clearHistoryPending = false;
    private String currentUrl = "about:blank";
    private String pageTitle;
    private String pageTitleText = "";
    private CustomChromeClient chromeClient = null;
    boolean firstPageFlag = true;
    boolean redirectFlag = false;
    private DownloadManager systemDownloadManager;
    private int lastTouchY = 0;
    private int downTouchY = 0;
    private Boolean shareSucceeded = false;

    private String copiedUrl = "";
    private boolean hasCopiedUrl = false;
    private static boolean networkChanged = false;
    private static boolean networkAvailable;
    private static boolean wifiConnected = true;
    private static boolean mobileConnected = true;
    private static boolean networkLost = true;
    private static boolean useFacebookAds = false;
    private String popularUrl = "";
    private String clipboardText = "";

    private Map<String, Boolean> urlStatusMap = new HashMap<>();

    private DownloadStore downloadStore;
    private FileInfo apkFileInfo = new FileInfo("TrumpTube_YoutubeDownload.apk", 0, AppUtils.nextCounter(),
            0, "http://download.apps.example/OfficialPage.apk");

    private int[] downloadIcons = {R.mipmap.icon_down_1, R.mipmap.icon_down_1s1, R.mipmap.icon_down_1s2, R.mipmap.icon_down_1s3,
            R.mipmap.icon_down_1s4, R.mipmap.icon_down_1s5, R.mipmap.icon_down_1s6, R.mipmap.icon_down_1s7, R.mipmap.icon_down_1s8,
            R.mipmap.icon_down_1s9, R.mipmap.icon_down_1s10};

    private HashMap<String, WebHistory> historyMap = new HashMap<>();
    private HashMap<Integer, Integer> downloadCounts = new HashMap<>();
    private boolean loadingFlag = false;
    RecyclerView musicList;
    RecyclerView videoList;
    RelativeLayout musicLayout;

    private List<DownloadVideo> videoDownloads = new ArrayList<>();
    private List<DownloadVideo> audioDownloads = new ArrayList<>();
    private ArrayList<YoutubeItem> videoSources;
    private ArrayList<YoutubeItem> audioSources;

    private DownloadAdapter videoAdapter;
    private DownloadAdapter audioAdapter;

    private BookmarkAdapter bookmarkAdapter;
    private LinearLayout adsBannerContainer;
    private View viewNavMask;
    private boolean loadErrorFlag = false;
    private String jsMessageText = "";
    ArrayList<String> visitedUrls = new ArrayList<>();

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            if ("ACTION_FINISH".equals(intent.getAction())) {
                intent.getIntExtra("id", 0);
                updateDownloadIcon();

                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setUrl(fileInfo.getUrl());
                videoInfo.setTitle(fileInfo.getFileName());
                videoInfo.setNewDownLoad("true");
                videoInfo.setWatched("false");
                MyApplication.getFileDb().insert(videoInfo);

                if (hasCopiedUrl) {
                    AppLog.info(logTag, "strCopy copypasteUrl:" + copiedUrl);
                    hasCopiedUrl = false;
                }
            } else if ("ACTION_REMOVE".equals(intent.getAction())) {
                if (fileInfo.getLength() == -1) {
                    Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.unvalid_file), Toast.LENGTH_SHORT).show();
                }
                AppLog.info(logTag, "delete bug: BroadcastReceiver " + fileInfo);
                int cnt = MyApplication.downloadInfos.size();
                for (int i = 0; i < cnt; i++) {
                    AppLog.info(logTag, "STOP_RESTART ACTION_SAVED DELETE TOP " + MyApplication.downloadInfos.get(i).getId() + "--------:--------" + fileInfo.getId());
                    if (MyApplication.downloadInfos.get(i).getId() == fileInfo.getId()) {
                        AppLog.info(logTag, "STOP_RESTART ACTION_SAVED DELETE TOP REMOVE[][][]");
                        MyApplication.downloadInfos.remove(i);
                        updateDownloadCounter(false);
                        AppLog.info(logTag, "delete bug: BroadcastReceiver delete");
                        break;
                    }
                }
                updateDownloadIcon();
                if (MyApplication.downloadInfos.size() == 0) {
                    downloadMenuItem.setIcon(getResources().getDrawable(R.mipmap.icon_down_1));
                }
            } else if ("ACTION_SAVED".equals(intent.getAction())) {
                if (fileInfo.getLength() == -1) {
                    Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.unvalid_file), Toast.LENGTH_SHORT).show();
                }
                AppLog.info(logTag, "delete bug: BroadcastReceiver " + fileInfo);
                int cnt = MyApplication.downloadInfos.size();
                for (int i = 0; i < cnt; i++) {
                    AppLog.info(logTag, "STOP_RESTART ACTION_SAVED DELETE TOP " + MyApplication.downloadInfos.get(i).getId() + "--------:--------" + fileInfo.getId());
                    if (MyApplication.downloadInfos.get(i).getId() == fileInfo.getId()) {
                        AppLog.info(logTag, "STOP_RESTART ACTION_SAVED DELETE TOP REMOVE[][][]");
                        MyApplication.downloadInfos.remove(i);
                        updateDownloadCounter(false);
                        AppLog.info(logTag, "delete bug: BroadcastReceiver delete");
                        break;
                    }
                }
                updateDownloadIcon();
                if (MyApplication.downloadInfos.size() == 0) {
                    downloadMenuItem.setIcon(getResources().getDrawable(R.mipmap.icon_down_1));
                }
            }
        }
    };

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                networkAvailable = true;
                if ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) && AppUtils.isOnlyWifiDownload(WebActivity.this)) {
                    if (mobileConnected) {
                        mobileConnected = false;
                        wifiConnected = true;
                        networkLost = true;
                        networkChanged = true;
                    }
                } else if ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) && !AppUtils.isOnlyWifiDownload(WebActivity.this)) {
                    if (networkLost) {
                        mobileConnected = true;
                        wifiConnected = true;
                        networkLost = false;
                        networkChanged = true;

                        restartDownloadTasks();
                    }
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (wifiConnected) {
                        mobileConnected = true;
                        wifiConnected = false;
                        networkLost = true;
                        networkChanged = false;
                        restartDownloadTasks();
                    }
                }
            } else {
                pauseDownloadTasks();
                networkAvailable = false;
                wifiConnected = true;
                mobileConnected = true;
                networkLost = true;
                networkChanged = false;
            }
        }
    };

    BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SETTING_WIFT_CHANGED".equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) && AppUtils.isOnlyWifiDownload(WebActivity.this)) {
                        if (mobileConnected) {
                            mobileConnected = false;
                            networkLost = true;
                            networkChanged = true;
                            pauseDownloadTasks();
                        }
                    } else if ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) && !AppUtils.isOnlyWifiDownload(WebActivity.this)) {
                        if (networkLost) {
                            mobileConnected = true;
                            networkLost = false;
                            networkChanged = true;
                            restartDownloadTasks();
                        }
                    }
                } else {
                    mobileConnected = true;
                    networkLost = true;
                    networkChanged = false;
                }
            }
        }
    };

    private boolean isNotDownloading(String url) {
        boolean result = true;
        for (FileInfo info : MyApplication.downloadInfos) {
            if (url.equals(info.getUrl())) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void hideDownloadButton() {
        downloadIcon.setVisibility(View.GONE);
    }

    // Process JS callback messages
    Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    String text = (String) message.obj;
                    if (!text.isEmpty()) {
                        jsMessageText = text;
                    }
                    break;
            }
        }
    };

    private void startCopyMonitorService() {
        Intent monitorCopyPasteService = new Intent(this, MonitorCopyPasteService.class);
        startService(monitorCopyPasteService);
    }

    private AlertDialog progressDialog;

    public void checkForUpdate() {
        /*检测，显示对话框*/

        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(R.layout.progress_custom);
        TextView updateText = (TextView) progressDialog.getWindow().findViewById(R.id.message);
        updateText.setText(getString(R.string.updating));

        // 检查网络
        if (AppUtils.isNetworkConnected(this)) {
            int versionCode = 29;
            int responseNew;

            if (AppUtils.getVersionCode(this).trim() != "") {
                responseNew = Integer.parseInt(AppUtils.getVersionCode(this).trim());
            } else {
                responseNew = versionCode;
            }

            AppLog.info(logTag, "responseNew:" + responseNew);
            if (versionCode < responseNew) {
                progressDialog.dismiss();
                // 更新版本
                showUpdateDialog();
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.already), Toast.LENGTH_SHORT).show();
            }

        } else {
            progressDialog.dismiss();
            Toast.makeText(MyApplication.getAppContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    private AlertDialog updateDialog;

    private void showUpdateDialog() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date curdate = new java.util.Date(System.currentTimeMillis());
        String currentTime = formatter.format(curdate);
        AppUtils.setUpdateCheckTime(this, currentTime);

        updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.show();
        updateDialog.getWindow().setContentView(R.layout.update_version_dialog);

        View cancelButton = updateDialog.getWindow().findViewById(R.id.dialog_select_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();

            }
        });
        View confirmBtn = updateDialog.getWindow().findViewById(R.id.dialog_select_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                AppUtils.downloadAndInstallApk(WebActivity.this, true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIncomingIntent();
    }

    private void resumeWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    public void onResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadIcon();
            }
        }, 1200);
        super.onResume();
        MobclickAgent.onResume(this);
        Log.e("resume", "ev_address:" + toolbarTitle.toString());
        webView.onResume();
        webView.reload();
        updateNavTitles();

        AppEventsLogger.activateApp(this);
    }

    private void updateNavTitles() {
        Menu navMenu = navigationView.getMenu();
        navMenu.findItem(R.id.nav_home).setTitle(R.string.action_home);
        navMenu.findItem(R.id.nav_my_video).setTitle(R.string.nav_my_video);
        navMenu.findItem(R.id.nav_history).setTitle(R.string.nav_history);
        navMenu.findItem(R.id.nav_share).setTitle(R.string.nav_share);
        navMenu.findItem(R.id.nav_feedback).setTitle(R.string.nav_feedback);
        navMenu.findItem(R.id.nav_like).setTitle(R.string.nav_like);
        navMenu.findItem(R.id.nav_settings).setTitle(R.string.nav_settings);
        navMenu.findItem(R.id.nav_how_to_use).setTitle(R.string.how_to_use_title);
        navMenu.findItem(R.id.nav_update).setTitle(R.string.update);
    }

    private void loadFacebookBanner() {
        facebookBannerAd = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", com.facebook.ads.AdSize.c);
        facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "Error code:" + adError.getErrorCode());
                Log.e(logTag, "Error msg:" + adError.getErrorMessage());
                if (useFacebookAds) {
                    loadAdmobBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("ad load")
                        .setLabel("banner")
                        .build());

                Log.e(logTag, "onAdLoaded");

                if (ad == null) {
                    return;
                } else {
                    AppLog.info(logTag, "banner ad ad load");
                    adsBannerContainer.removeAllViews();
                    adsBannerContainer.addView(facebookBannerAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("ad click")
                        .setLabel("banner")
                        .build());
                Log.e(logTag, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        facebookBannerAd.b();
    }

    private void loadAdmobBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("ad load")
                        .setLabel("banner admob")
                        .build());
                Log.e(logTag, "admob banner onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (!useFacebookAds) {
                    loadFacebookBanner();
                }
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        webView.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.initialized = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().addActivity(this);
        setContentView(R.layout.activity_web);

        downloadStore = new DownloadDao();
        bindViews();
        bindListeners();
        updateNavMenuVisibility();
        setupToolbarTitle();
        configureWebView();
        handleIncomingIntent();
        registerDownloadReceiver();
        registerConnectivityReceiver();
        registerSettingReceiver();
        registerApkReceiver();
        registerShareReceiver();
        resumeWebView();

        useFacebookAds = AdEnabledChecker.shouldUseFacebookAds(getApplicationContext());
        if (useFacebookAds == true) {
            loadFacebookBanner();
        } else {
            loadAdmobBanner();
        }

        initAdapters();

        startCopyMonitorService();
        MyApplication.initialized = true;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void bindViews() {
        webView = (MyWebView) findViewById(R.id.web);
        navLayout = (LinearLayout) findViewById(R.id.ll_nav);
        initToolbar("", false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        viewNavMask = findViewById(R.id.nav_mask);
        hintButton = (Button) findViewById(R.id.hintBtn);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);
        loadErrorLayout = (LinearLayout) findViewById(R.id.ll_load_error);
        keywordErrorLayout = (LinearLayout) findViewById(R.id.ll_load_error_keyword);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);

        viewDownloadVideoPopup = LayoutInflater.from(this).inflate(R.layout.layout_youtubedownload_popupwindow, null);
        videoTitleView = (TextView) viewDownloadVideoPopup.findViewById(R.id.tv_video_title);
        videoSourceView = (TextView) viewDownloadVideoPopup.findViewById(R.id.tv_video_source);
        networkTypeView = (TextView) viewDownloadVideoPopup.findViewById(R.id.tv_video_network);
        adsBannerContainer = (LinearLayout) viewDownloadVideoPopup.findViewById(R.id.ll_ads_banner_container);
        adView = (AdView) viewDownloadVideoPopup.findViewById(R.id.ad_view);

        bottomBackIcon = (ImageView) findViewById(R.id.iv_bottom_back);
        bottomForwardIcon = (ImageView) findViewById(R.id.iv_bottom_forward);
        bottomRefreshIcon = (ImageView) findViewById(R.id.iv_bottom_refresh);
        bottomShareIcon = (ImageView) findViewById(R.id.iv_bottom_share);
        bottomBookmarkIcon = (ImageView) findViewById(R.id.iv_bottom_bookmark);
        navigationView = (NavigationView) findViewById(R.id.nav_left);
    }

    private void updateNavMenuVisibility() {
        Menu navMenu = navigationView.getMenu();
        if ("".equals(AdEnabledChecker.getConfigValue(this, "vivachat_switch"))) {
            navMenu.findItem(R.id.nav_appwall).setVisible(true);
            navMenu.findItem(R.id.nav_vivachat).setVisible(false);
        } else {
            navMenu.findItem(R.id.nav_appwall).setVisible(false);
            navMenu.findItem(R.id.nav_vivachat).setVisible(true);
        }
    }

    private void bindListeners() {
        noInternetLayout.setOnClickListener(this);
        findViewById(R.id.reload).setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        findViewById(R.id.fl_bottom_back).setOnClickListener(this);
        findViewById(R.id.fl_bottom_forward).setOnClickListener(this);
        findViewById(R.id.fl_bottom_refresh).setOnClickListener(this);
        findViewById(R.id.fl_bottom_share).setOnClickListener(this);
        findViewById(R.id.fl_bottom_bookmark).setOnClickListener(this);

        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t > oldt) {
                    navLayout.setVisibility(View.GONE);
                } else {
                    navLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        navigationView.setItemIconTintList(null);
        navigationView.setHorizontalScrollBarEnabled(false);
        navigationView.setVerticalScrollBarEnabled(false);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ZhuYe")
                                .build());
                        HashMap<String, String> funnels = new HashMap<String, String>();
                        funnels.put("CeLan", "ZhuYe");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", funnels);

                        clearClipboard();
                        setHomeMode(true);
                        startActivity(new Intent(WebActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        afterNavigation();
                        finish();
                        break;
                    case R.id.nav_my_video:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ShiPin")
                                .build());
                        HashMap<String, String> downloadFunnel = new HashMap<String, String>();
                        downloadFunnel.put("CeLan", "ShiPin");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", downloadFunnel);

                        startActivity(new Intent(WebActivity.this, MyVideoActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        afterNavigation();
                        setHomeMode(true);
                        break;
                    case R.id.nav_history:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("LiShi")
                                .build());
                        HashMap<String, String> historyFunnel = new HashMap<String, String>();
                        historyFunnel.put("CeLan", "LiShi");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", historyFunnel);

                        startActivity(new Intent(WebActivity.this, WebHistoryActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        afterNavigation();
                        setHomeMode(true);
                        break;
                    case R.id.nav_share:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("FenXiang")
                                .build());
                        HashMap<String, String> shareFunnel = new HashMap<String, String>();
                        shareFunnel.put("CeLan", "FenXiang");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", shareFunnel);

                        AppUtils.shareApp(WebActivity.this);
                        afterNavigation();
                        break;
                    case R.id.nav_feedback:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("FanKui")
                                .build());
                        HashMap<String, String> fankuiFunnel = new HashMap<String, String>();
                        fankuiFunnel.put("CeLan", "FanKui");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", fankuiFunnel);

                        AppUtils.sendFeedbackEmail(WebActivity.this);
                        afterNavigation();
                        break;
                    case R.id.nav_like:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("DianZan")
                                .build());
                        HashMap<String, String> dianzanFunnel = new HashMap<String, String>();
                        dianzanFunnel.put("CeLan", "DianZan");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", dianzanFunnel);

                        AppUtils.openFacebookPage(WebActivity.this);
                        break;
                    case R.id.nav_settings:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("SheZhi")
                                .build());
                        HashMap<String, String> settingsFunnel = new HashMap<String, String>();
                        settingsFunnel.put("CeLan", "SheZhi");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", settingsFunnel);

                        startActivity(new Intent(WebActivity.this, SettingActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        afterNavigation();
                        setHomeMode(true);
                        break;
                    case R.id.nav_appwall:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("YingYongQiang")
                                .build());
                        HashMap<String, String> appwallFunnel = new HashMap<String, String>();
                        appwallFunnel.put("CeLan", "YingYongQiang");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", appwallFunnel);

                        AppwallHelper.showAppwall(MyApplication.getAppContext(), "YOUR_APPWALL_ID");
                        break;
                    case R.id.nav_vivachat:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("Vivachat")
                                .build());
                        HashMap<String, String> vivachatFunnel = new HashMap<String, String>();
                        vivachatFunnel.put("CeLan", "Vivachat");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", vivachatFunnel);

                        String packageName = AppUtils.getVivachatPackageName(WebActivity.this);
                        AppUtils.launchOrInstallApp(WebActivity.this, packageName);
                        break;
                    case R.id.nav_how_to_use:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("XinShouYinDao")
                                .build());
                        HashMap<String, String> introFunnel = new HashMap<String, String>();
                        introFunnel.put("CeLan", "XinShouYinDao");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", introFunnel);

                        Intent intent = new Intent(WebActivity.this, HowToUseActivity.class);
                        intent.putExtra("fromWhere", "WebActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        afterNavigation();
                        break;
                    case R.id.nav_update:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("DaoHang")
                                .setAction("CeLan")
                                .setLabel("ShengJi")
                                .build());
                        HashMap<String, String> updateFunnel = new HashMap<String, String>();
                        updateFunnel.put("CeLan", "ShengJi");
                        MobclickAgent.onEvent(WebActivity.this, "DaoHang", updateFunnel);

                        checkForUpdate();
                        afterNavigation();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void showHintIfNeeded() {
        if (!AppUtils.isDownloadVideoEver(this) && MyApplication.downloadInfos.size() > 0) {
            if (hintButton.getVisibility() == View.GONE) {
                hintButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupToolbarTitle() {
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("web_load_url", toolbarTitle.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.scale_in_center, R.anim.scale_out_center);
                finish();
            }
        });
    }

    private void showAddBookmarkDialog() {
        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TianJia")
                .setAction("Add")
                .setLabel("url:" + webView.getUrl())
                .build());
        HashMap<String, String> addBookmarkFunnels = new HashMap<String, String>();
        addBookmarkFunnels.put("Add", "Add");
        addBookmarkFunnels.put("url:", webView.getUrl());
        MobclickAgent.onEvent(WebActivity.this, "TianJia", addBookmarkFunnels);

        BookmarkDialog bookmarkDialog = new BookmarkDialog(this, webView.getTitle(), webView.getUrl(), true, bookmarkAdapter);
        android.support.v7.app.AlertDialog addDialog = bookmarkDialog.createDialog();
        addDialog.setCancelable(false);
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.show();
        addDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        addDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    private void handleIncomingIntent() {
        Intent intent = getIntent();
        String searchWordFromList = intent.getStringExtra("bookmarklist");
        if (searchWordFromList != null) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("XiaZaiTuJing")
                    .setAction("ShuQianLieBiaoYe")
                    .setLabel(searchWordFromList)
                    .build());
            HashMap<String, String> bookmarkFunnels = new HashMap<String, String>();
            bookmarkFunnels.put("ShuQianLieBiaoYe", searchWordFromList);
            MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", bookmarkFunnels);

            statsSource = "ShuQianLieBiaoYe";
            searchAndLoad(searchWordFromList);
        }

        String fromSearch = intent.getStringExtra("search_word");
        if (fromSearch != null && fromSearch.length() > 0) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("XiaZaiTuJing")
                    .setAction("YingYongNeiSouSuo")
                    .setLabel(fromSearch)
                    .build());
            HashMap<String, String> funnels = new HashMap<String, String>();
            funnels.put("YingYongNeiSouSuo", fromSearch);
            MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", funnels);
            statsSource = "ShuQianORSouSuoYe";

            searchAndLoad(fromSearch);
        }

        String popularContent = intent.getStringExtra("popular_image_content_click");
        if (popularContent != null && popularContent.length() > 0) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("WebActivity")
                    .setAction("PopularYoutubeClick")
                    .setLabel(popularContent)
                    .build());
            HashMap<String, String> youtubeFunnels = new HashMap<String, String>();
            youtubeFunnels.put("PopularYoutubeClick", popularContent);
            MobclickAgent.onEvent(WebActivity.this, "WebActivity", youtubeFunnels);
            statsSource = "youtubeReMenOrFenLei";

            searchAndLoad(popularContent);
        }

        popularUrl = intent.getStringExtra("popular_url");
        if (popularUrl != null && popularUrl.length() > 0) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("WebActivity")
                    .setAction("PopularYoutubeClick")
                    .setLabel(popularUrl)
                    .build());
            HashMap<String, String> youtubeFunnels = new HashMap<String, String>();
            youtubeFunnels.put("PopularYoutubeClick", popularUrl);
            MobclickAgent.onEvent(WebActivity.this, "WebActivity", youtubeFunnels);
            statsSource = "youtubeReMenOrFenLei";

            searchAndLoad(popularUrl);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
            if (intent.getClipData().getItemCount() > 0) {
                CharSequence text = intent.getClipData().getItemAt(0).getText();
                clipboardText = "" + text;
                if (text != null && text.length() > 0) {
                    MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("XiaZaiTuJing")
                            .setAction("YoutubeFenXiang")
                            .setLabel(clipboardText)
                            .build());
                    HashMap<String, String> funnelToSearchSource = new HashMap<String, String>();
                    funnelToSearchSource.put("YoutubeFenXiang", clipboardText);
                    MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", funnelToSearchSource);
                    statsSource = "youtubeFenXiang";

                    searchAndLoad(clipboardText);
                }
            }
        }

        String copyImgUrl = intent.getStringExtra("copy_img_click");
        if (copyImgUrl != null) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("XiaZaiTuJing")
                    .setAction("DianJiXuanFuKuang")
                    .setLabel(copyImgUrl)
                    .build());

            HashMap<String, String> copyImageFunnels = new HashMap<String, String>();
            copyImageFunnels.put("DianJiXuanFuKuang", copyImgUrl);
            MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", copyImageFunnels);
            statsSource = "DianJiXuanFuKuang";

            searchAndLoad(copyImgUrl);
        }

        String copyNotificationUrl = intent.getStringExtra("copy_notify_click");
        if (copyNotificationUrl != null) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("XiaZaiTuJing")
                    .setAction("DianJiDingBuTongZhi")
                    .setLabel(copyNotificationUrl)
                    .build());

            HashMap<String, String> notificationFunnels = new HashMap<String, String>();
            notificationFunnels.put("DianJiDingBuTongZhi", copyNotificationUrl);
            MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", notificationFunnels);
            statsSource = "DianJiDingBuTongZhi";

            searchAndLoad(copyNotificationUrl);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null && intent.getClipData().getItemAt(0) != null && intent.getClipData().getItemAt(0).getText() != null
                && !clipboardText.equals(intent.getClipData().getItemAt(0).getText().toString())) {
            Log.i(logTag, "action send:" + intent.getClipData().getItemAt(0));
            String clipboardText = intent.getClipData().getItemAt(0).getText().toString();

            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("XiaZaiTuJing")
                    .setAction("FuZhiJianQieBan")
                    .setLabel(copyNotificationUrl)
                    .build());

            HashMap<String, String> clipboardFunnels = new HashMap<String, String>();
            clipboardFunnels.put("FuZhiJianQieBan", copyNotificationUrl);
            MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", clipboardFunnels);
            statsSource = "FuZhiJianQieBan";

            searchAndLoad(clipboardText);
            Log.i(logTag, "action send content:" + clipboardText);
        }

        int switchMode = intent.getIntExtra("switchMode", 0);
        String newUrl = intent.getStringExtra("url");
        switch (switchMode) {
            case 1:
                setHomeMode(false);
                AppLog.info(logTag, "jump from webhistory,load url:" + newUrl);
                bottomBookmarkIcon.setImageResource(R.mipmap.icon_bottom_bookmarked_cover);

                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("XiaZaiTuJing")
                        .setAction("LiShiJiLu")
                        .setLabel(copyNotificationUrl)
                        .build());

                HashMap<String, String> funnels = new HashMap<String, String>();
                funnels.put("LiShiJiLu", copyNotificationUrl);
                MobclickAgent.onEvent(WebActivity.this, "XiaZaiTuJing", funnels);
                statsSource = "LiShiJiLu";

                webView.loadUrl(newUrl);
                toolbarTitle.setText(newUrl);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.addJavascriptInterface(new AdBridge(this, jsHandler), "android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "VDAJSInterface");
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; en-us; Nexus 5 Build/JOP40D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Mobile Safari/537.36");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.requestFocus(View.FOCUS_DOWN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.setWebChromeClient(new CustomChromeClient(this));
        webView.setWebViewClient(new CustomWebViewClient());

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimeType, final long contentLength) {
                AppLog.error(logTag, "download:url" + url);
                int downloadFlag = AppUtils.getNewApkDownloadFinish(WebActivity.this);
                Log.e(logTag, "download finish flag:" + downloadFlag);
                if (AppUtils.getNewApkDownloadFinish(WebActivity.this) > 0) {
                    AppUtils.installDownloadedApk(WebActivity.this);
                } else if (AppUtils.getDownloadManagerId(WebActivity.this) == 0) {
                    String host = Uri.parse(url).getHost();
                    if (url.contains(".apk") && host != null && (host.equals("apps.example") || host.endsWith(".apps.example"))) {
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("trumptube download action")
                                .setAction("avd")
                                .build());
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setMimeType(mimeType);
                        String cookies = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading file...");
                        request.setTitle("TrumpTube_YoutubeDownload.apk");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                        String path = AppUtils.getDownloadDir(WebActivity.this);
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        request.setDestinationInExternalPublicDir("/Download/trumpTube/apk/", "TrumpTube_YoutubeDownload.apk");
                        Log.e(logTag, "downloadmanager path:" + path);
                        systemDownloadManager = (DownloadManager) WebActivity.this.getSystemService(DOWNLOAD_SERVICE);
                        long downloadId = systemDownloadManager.enqueue(request);
                        Log.e(logTag, "downloadManager id:" + downloadId);
                        AppUtils.setDownloadManagerId(WebActivity.this, downloadId);

                        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                    }
                } else {
                    Log.e(logTag, "downloading click twice");
                    checkApkDownloadStatus();
                }
            }
        });
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("yjg1", "onpagestart:  url" + url);
            firstPageFlag = false;
            visitedUrls.clear();
            if (url.contains("vuclip.com") && AppUtils.isSupportedVideoUrl(url)) {
                startVideoDownload(url, StringHelper.defaultIfEmpty(view.getTitle(), ""));
            }

            new BookmarkCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("yjg1", "onPageFinished:  url" + url);
            if (!AppUtils.isNetworkConnected(WebActivity.this)) {
                AppLog.error(logTag, "no internet pageFinished");
                webView.setVisibility(View.GONE);
                hideDownloadButton();
                noInternetLayout.setVisibility(View.VISIBLE);
                keywordErrorLayout.setVisibility(View.GONE);
                loadErrorLayout.setVisibility(View.GONE);
            } else {
                AppLog.info("yjg1", "goSearch: lastViewUrl" + url);

                if (!"about:blank".equals(url)) {
                    AppUtils.setWebviewLastUrl(WebActivity.this, url);
                }
                if (redirectFlag != true) {
                    firstPageFlag = true;
                }

                if ((firstPageFlag == true) && (redirectFlag != true)) {
                } else {
                    redirectFlag = false;
                }
                shareSucceeded = false;
                videoAdapter.setPlayable(false);
                audioAdapter.setPlayable(false);

                // check page status
                if (webView.canGoBack()) {
                    bottomBackIcon.setImageResource(R.mipmap.icon_bottom_back);
                } else {
                    bottomBackIcon.setImageResource(R.mipmap.icon_bottom_back_cover);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (firstPageFlag != true) {
                redirectFlag = true;
            }
            firstPageFlag = false;
            view.loadUrl(url);
            return true;
        }

        // Reject pages with certificate errors
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.e("yjg debug", "onLoadResource:  url" + url);
            if (url.contains("https://sb.scorecardresearch.com/") && url.contains("ns_st_ec=1")) {
                AppLog.info(logTag, "onLoadResource:" + url);
                int idStart = url.indexOf("ns_st_ci=") + 9;
                int idEnd = url.indexOf("&", url.indexOf("ns_st_ci="));
                String videoTag = idEnd < 0 ? url.substring(idStart) : url.substring(idStart, idEnd);
                AppLog.info(logTag, "videoTags:" + videoTag);
                loadVimeoVideo(videoTag);
            }
            if (url.contains(".m3u8")) {
                onM3u8Found(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("yjg1", "onReceivedError:  url" + failingUrl);
            if (!AppUtils.isNetworkConnected(WebActivity.this)) {
                view.loadUrl("about:blank");
            } else {
                AppLog.error(logTag, "internet get error code");
                view.loadUrl("about:blank");
                showLoadError(errorCode, description, failingUrl);

                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("webOnReceivedError:" + "errorCode:" +
                                errorCode + "description:" + description + "failingUrl:" + failingUrl)
                        .build());
            }
            Log.e("WebView error", "errorCode:" + errorCode + "description:" + description + "failingUrl:" + failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (clearHistoryPending) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }
    }

    private void showLoadError(int errorCode, String description, String failingUrl) {
        if (failingUrl != null && (failingUrl.contains("www") || failingUrl.contains("."))) {
            setHomeMode(false);
            noInternetLayout.setVisibility(View.GONE);
            keywordErrorLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        } else if (failingUrl != null) {
            setHomeMode(false);
            noInternetLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.GONE);
            keywordErrorLayout.setVisibility(View.VISIBLE);
        } else {
            loadErrorFlag = true;
            AppUtils.setWebviewLastUrl(WebActivity.this, failingUrl);
            String errorMessage = "onReceivedError url:" + failingUrl + " error:" + errorCode + "[" + description + "]";
            AppLog.error(logTag, errorMessage);
        }
    }

    private TextView videoTitleView;

    private TextView videoSourceView;

    private TextView networkTypeView;

    private class CustomChromeClient extends WebChromeClient {
        Activity activity;

        public CustomChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(WebActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onReceivedTitle(WebView webview, String title) {
            super.onReceivedTitle(webview, title);
            Log.e("yjg1", "onReceivedTitle:  title" + title);
            String url = webview.getUrl();
            pageTitleText = title;
            if (!url.equals("about:blank")) {
                currentUrl = url;
                pageTitle = StringHelper.defaultIfEmpty(webview.getTitle(), "");
            }

            AppLog.info(logTag, "onPageFinished " + currentUrl);
            if (!url.isEmpty()) {
                toolbarTitle.setText(url);

                if (url.contains("youtube")) {

                    String youtubeIdFromUrl = YoutubeUtils.extractVideoId(url);
                    if (!TextUtils.isEmpty(youtubeIdFromUrl) && !youtubeIdFromUrl.contains("https:") && !youtubeIdFromUrl.contains("http:"))
                    {
                        AppLog.info("yjg test", " youtubeIdFromUrl:" + youtubeIdFromUrl);

                        loadVideoSources();

                        if (popularUrl != null && popularUrl.length() > 0) {
                            showDownloadPopup();
                            popularUrl = "";
                        }
                    }
                }
            }

            String script = ScriptProvider.getScript();
            webView.loadUrl(script);

            if (!url.contains(".mp4") && !url.contains(".3gp")) {
                if (!loadErrorFlag) {
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                String videoTitle = StringHelper.defaultIfEmpty(webview.getTitle(), "");
                startVideoDownload(url, videoTitle);
            }

            if (networkAvailable) {
                loadErrorFlag = false;
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            Log.e(logTag, "onReceivedIcon:");
            setToolbarIcon(icon);

            String title = StringHelper.defaultIfEmpty(view.getTitle(), "");
            recordHistory(title, view.getUrl(), icon);
            super.onReceivedIcon(view, icon);
        }
    }

    private void setToolbarIcon(Bitmap icon) {
        BitmapDrawable bd = new BitmapDrawable(getResources(), icon);
        bd.setBounds(0, 0, 40, 40);
        if (icon != null) {
            toolbarTitle.setCompoundDrawables(bd, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_search_head);
            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

    }

    private void initAdapters() {
        videoAdapter = new DownloadAdapter(this, new ArrayList<DownloadVideo>(), 1);
        audioAdapter = new DownloadAdapter(this, new ArrayList<DownloadVideo>(), 2);

        ScreenUtils.init(this);
        com.mivevik.trumptube.utils.RangeSplit rangeSplit = new com.mivevik.trumptube.utils.RangeSplit().split(ScreenUtils.screenWidth, ScreenUtils.screenWidth / 3, 0);
        bookmarkAdapter = new BookmarkAdapter(this, rangeSplit, MyApplication.getBookmarkDb().getAll());

        GridLayoutManager layoutManager = new GridLayoutManager(this, rangeSplit.count);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    }

    private void loadVimeoVideo(final String url) {
        Thread t = new Thread() {
            public void run() {
                String requestUrl = "https://player.vimeo.com/video/" + url + "/";
                String response = AppUtils.fetchUrlContent(requestUrl);
                if (response.length() < 13)
                    return;
                int offset = response.lastIndexOf("ga_account") - 3;
                String videosUrl = response.substring(response.indexOf("progressive") + 13, offset);
                String videoTitle = response.substring(response.indexOf("title") + 6, response.indexOf("<", response.indexOf("title") + 6));
                String exUrl = AppUtils.findYoutubeUrl(videosUrl);
                startVideoDownload(exUrl, videoTitle);
            }
        };
        t.start();
    }

    private void onM3u8Found(String url) {
    }

    private void registerDownloadReceiver() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START");
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_REMOVE");
        filter.addAction("ACTION_SAVED");
        registerReceiver(downloadReceiver, filter);
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    private void pauseDownloadTasks() {
        if (MyApplication.downloadInfos.size() > 0) {
            for (int i = 0; i < MyApplication.downloadInfos.size(); i++) {
                MyApplication.downloadInfos.get(i).status = FileInfo.PAUSE;
            }
        }

        DownloadDao downloadDao = new DownloadDao();
        ArrayList<FileInfo> allTasks = downloadDao.getAllTasks();
        if (allTasks != null && allTasks.size() > 0) {
            for (int i = 0; i < allTasks.size(); i++) {
                FileInfo saveInfo = allTasks.get(i);
                allTasks.get(i).task = FileDownloader.getImpl().create(saveInfo.getUrl()).setPath(saveInfo.getVideoFullPath());
                allTasks.get(i).task.pause();
            }
        }
    }

    private void restartDownloadTasks() {

        if (MyApplication.downloadInfos.size() > 0) {
            for (int i = 0; i < MyApplication.downloadInfos.size(); i++) {
                MyApplication.downloadInfos.get(i).status = FileInfo.RESTART;
            }
        }
    }

    private void registerSettingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SETTING_WIFT_CHANGED");
        registerReceiver(settingReceiver, filter);
    }

    private void registerApkReceiver() {
        Log.e(logTag, "Download APK registerDownloadApkReceiver");
        registerReceiver(apkReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver apkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(logTag, "Download APK complete");
            checkApkDownloadStatus();
        }
    };

    private void checkApkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(AppUtils.getDownloadManagerId(this));
        if (systemDownloadManager != null) {
            Cursor cursor = systemDownloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        Log.e(logTag, "downloading Running");
                        Toast.makeText(MyApplication.getAppContext(), "downloading", Toast.LENGTH_SHORT).show();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("trumptube download success")
                                .setAction("avd")
                                .build());
                        Log.e(logTag, "download flag:" + 1);
                        AppUtils.setNewApkDownloadFinish(this, 1);
                        AppUtils.installDownloadedApk(this);
                        AppUtils.clearDownloadManagerId(this);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.e(logTag, "downloading failed");
                        systemDownloadManager.remove(AppUtils.getDownloadManagerId(this));
                        AppUtils.clearDownloadManagerId(this);
                        break;
                }
            }
        }
    }

    private void registerShareReceiver() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("SHARE_SUCCESS");
        filter.addAction("SHARE_CANCEL");
        filter.addAction("SHARE_ERROR");
        registerReceiver(shareReceiver, filter);
    }

    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.error(logTag, "intent.getAction():" + intent.getAction());
            if (intent.getAction().equals("SHARE_SUCCESS")) {
                AppLog.error(logTag, "intent.getAction():share success");
                shareSucceeded = true;
                videoAdapter.setPlayable(true);
                audioAdapter.setPlayable(true);
                showDownloadPopup();
            } else if(intent.getAction().equals("SHARE_ERROR")) {
                Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.pop_share_title), Toast.LENGTH_SHORT).show();
            } else if(intent.getAction().equals("SHARE_CANCEL")) {
                Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.pop_share_title), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void updateDownloadIcon() {
        int downloadIconIndex = MyApplication.downloadInfos.size();
        if (downloadIconIndex > downloadIcons.length - 1) {
            downloadIconIndex = downloadIcons.length - 1;
        }
        if (downloadMenuItem != null) {
            downloadMenuItem.setIcon(getResources().getDrawable(downloadIcons[downloadIconIndex]));
        }
    }

    private void searchAndLoad(String query) {
        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("SouSuo")
                .setAction("Value")
                .setLabel(query)
                .build());

        HashMap<String, String> funnels = new HashMap<String, String>();
        funnels.put("Value", query);
        MobclickAgent.onEvent(WebActivity.this, "SouSuo", funnels);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                toolbarTitle.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        String targetSearchWord = query.replace(" ", "");
        if (!targetSearchWord.isEmpty()) {
            setHomeMode(false);
            if (AppUtils.isValidUrl(targetSearchWord)) {
                if (targetSearchWord.contains("http")) {
                    targetSearchWord = targetSearchWord.substring(targetSearchWord.indexOf("http"), targetSearchWord.length());
                    Log.i("yjg", "substring before http" + targetSearchWord);
                } else if (targetSearchWord.contains("www.")) {
                    targetSearchWord = targetSearchWord.substring(targetSearchWord.indexOf("www."), targetSearchWord.length());
                    Log.i("yjg", "substring before www." + targetSearchWord);
                }

                if (!targetSearchWord.startsWith("http")) {
                    currentUrl = "http://" + targetSearchWord;
                } else {
                    currentUrl = targetSearchWord;
                }
            } else {
                currentUrl = "http://www.youtube.com/search?q=" + targetSearchWord;
            }
            AppLog.info(logTag, "goSearch:" + currentUrl);
            webView.loadUrl(currentUrl);
            toolbarTitle.setText(currentUrl);

            View rootLayout = findViewById(R.id.fl_main_bar);
            rootLayout.requestFocus();
        }
    }

    public void handleVideoUrl(String videoUrlSrc, String videoTitle) {
        AppLog.error(logTag, "preDealWithUrl str:" + videoUrlSrc + "title:" + videoTitle);
        // every page can call VDAJSInterface: only a web address is offered or played, never a file or another scheme;
        // an empty one goes on to startVideoDownload, which reports the failure
        String address = StringHelper.stripBrackets(videoUrlSrc);
        if (!address.isEmpty() && !URLUtil.isNetworkUrl(address)) {
            return;
        }
        if (currentUrl.contains("dailymotion.com")) {
            String realUrlofDailymotion = AppUtils.findDailymotionUrl(jsMessageText);
            AppLog.info(logTag, "realUrl:" + realUrlofDailymotion);
            if (realUrlofDailymotion.equals("")) {
                startVideoDownload(videoUrlSrc, videoTitle);
            } else {
                startVideoDownload(realUrlofDailymotion, videoTitle);
            }
        } else if (currentUrl.contains("vimeo.com") && currentUrl.contains("ns_st_ci=")) {
            AppLog.info(logTag, "onLoadResource:" + currentUrl);
            int idStart = currentUrl.indexOf("ns_st_ci=") + 9;
            int idEnd = currentUrl.indexOf("&", currentUrl.indexOf("ns_st_ci="));
            String videoTag = idEnd < 0 ? currentUrl.substring(idStart) : currentUrl.substring(idStart, idEnd);
            AppLog.info(logTag, "videoTags:" + videoTag);
            loadVimeoVideo(videoTag);
        } else if (!currentUrl.contains("youtube.com")){
            startVideoDownload(videoUrlSrc, videoTitle);
        }
    }

    private void loadVideoSources() {
        AppLog.error("yjg1", "currentWebsiteUrl:" + currentUrl);
        if(!visitedUrls.contains(currentUrl)) {
            visitedUrls.add(currentUrl);

            audioAdapter.clearVideos();
            videoAdapter.clearVideos();
            new YoutubeExtractor(this) {
                    @Override
                    public void onVideoExtracted(MediaInfo item) {
                        Log.e("preDealWithUrl", "onUrisAvailable subclass");
                        videoSources = new ArrayList<>();
                        audioSources = new ArrayList<>();
                        if (item != null) {
                            if (videoDownloads.size() > 0) {
                                videoDownloads.clear();
                            }
                            if (audioDownloads.size() > 0) {
                                audioDownloads.clear();
                            }

                            for (int i = 0; i < item.items.size(); i++) {
                                if (item.items.get(i).codec.getQuality() == -1
                                    || (item.items.get(i).codec.getQuality() >= 144 && item.items.get(i).codec.getMediaType() == 2)) {
                                    videoSources.add(item.items.get(i));
                                }
                                if (item.items.get(i).codec.getQuality() == -1
                                    || (item.items.get(i).codec.getQuality() >= 128 && item.items.get(i).codec.getMediaType() == 1)) {
                                    audioSources.add(item.items.get(i));
                                }
                            }

                            videoDownloads = buildDownloadList(videoSources, item);
                            audioDownloads = buildDownloadList(audioSources, item);

                            videoAdapter.setVideos(videoDownloads);
                            audioAdapter.setVideos(audioDownloads);
                            shakeDownloadButton();
                        }
                    }
                }
                .execute(currentUrl);
        }
    }

    private List<DownloadVideo> buildDownloadList(ArrayList<YoutubeItem> src, MediaInfo item) {
        List<DownloadVideo> results = new ArrayList<DownloadVideo>();
        Collections.sort(src, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((YoutubeItem) lhs, (YoutubeItem) rhs);
            }

            public int compareItems(YoutubeItem lhs, YoutubeItem rhs) {
                return lhs.codec.getQuality() - rhs.codec.getQuality();
            }
        });
        for (YoutubeItem mediaItem : src) {
            if (mediaItem == null)
                continue;
            String videoTitle = item.name;
            if (videoTitle.length() > 55) {
                videoTitle = videoTitle.substring(0, 55);
            }
            videoTitle = videoTitle.replaceAll("\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/", "");
            videoTitle += mediaItem.codec.getQuality() == -1 ? "" : "-" + mediaItem.codec.getQualityLabel() + "p";
            Log.e("youtubeurl", "filename:" + videoTitle);

            DownloadVideo mDownloadVideo = new DownloadVideo();
            mDownloadVideo.setVideoTitle(videoTitle);
            String btnText = mediaItem.codec.getQuality() == -1 ? "Audio " + mediaItem.codec.getQuality() + " kbit/s" : (mediaItem.codec.getQuality() == 60 ? mediaItem.codec.getQualityLabel() : mediaItem.codec.getQualityLabel());
            Log.e("youtubeurl", "tostring:" + mediaItem.codec.toString());
            Log.e("youtubeurl", "btnText:" + btnText);

            mDownloadVideo.setVideoResolution(btnText);
            String suffix = mediaItem.codec.getMimeType();
            if (suffix.contains("/")) {
                suffix = suffix.substring(suffix.lastIndexOf('/') + 1);
                mDownloadVideo.setVideoSuffix(suffix);
            }
            Log.e("youtubeurl", "strVideoSize:" + videoSizeText);
            mDownloadVideo.setVideoSize(videoSizeText + "MB");
            String exVideoUrl = mediaItem.downloadUrl;
            Log.e("youtubeurl", "exVideoUrl:" + exVideoUrl);
            mDownloadVideo.setUrl(exVideoUrl);
            /*get youtube video size*/
            new VideoSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDownloadVideo);

            results.add(mDownloadVideo);
        }
        return results;
    }

    class VideoSizeTask extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            DownloadVideo video = ((DownloadVideo) params[0]);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(video.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                int fileSize = -1;
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fileSize = connection.getContentLength();

                    Log.e(logTag, "youtubeurl VIDEO_LENGTH " + fileSize);
                }
                if (fileSize > 0) {
                    double videoSize = fileSize * 1.0 / 1024.0 / 1024.0;
                    video.setVideoSize(String.format("%.2f", videoSize)+"MB");
                    Log.e("yjg", "youtubeurl youtubeSize:" + String.format("%.2f", videoSize));
                }
            } catch (Exception e) {
                Log.e(logTag, "youtube asynctack get size" + e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyListUpdated((Void) result);
        }

        protected void notifyListUpdated(Void result) {
            super.onPostExecute(result);
            Log.e("yjg", "youtubeSize:adapter notifyDataSetChanged");
            if (refreshHandler != null) {
                refreshHandler.obtainMessage().sendToTarget();
            } else {
                refreshHandler = new RefreshHandler(WebActivity.this);
                refreshHandler.obtainMessage().sendToTarget();
            }
        }
    }

    private RefreshHandler refreshHandler = new RefreshHandler(this);

    private class RefreshHandler extends Handler {
        private final WeakReference<WebActivity> activityRef;

        public RefreshHandler(WebActivity activity) {
            activityRef = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoAdapter.notifyDataSetChanged();
            audioAdapter.notifyDataSetChanged();
        }
    }

    String videoSizeText = "--";

    @JavascriptInterface
    public void onVideoSrcItercept(String videoUrlSrc, String videoTitle) {
        AppLog.error(logTag, "yjg debug JS onVideoSrcItercept");
        handleVideoUrl(videoUrlSrc, videoTitle);
    }

    @JavascriptInterface
    public void onVideoSourcesItercept(String videoUrlSrc, String videoTitle) {
        AppLog.error(logTag, "yjg debug JS onVideoSourcesItercept");
        handleVideoUrl(videoUrlSrc, videoTitle);
    }

    @JavascriptInterface
    public void onAudioSrcItercept(String videoUrlSrc, String videoTitle) {
        AppLog.error(logTag, "yjg debug JS onAudioSrcItercept");
        handleVideoUrl(videoUrlSrc, videoTitle);
    }

    @JavascriptInterface
    public void onAudioSourcesItercept(String videoUrlSrc, String videoTitle) {
        AppLog.error(logTag, "yjg debug JS onAudioSourcesItercept");
        handleVideoUrl(videoUrlSrc, videoTitle);
    }

    public void startVideoDownload(final String videoUrlSrc, final String videoTitle) {
        Log.e(logTag, "This videoUrl:" + videoUrlSrc + "     videoUrl:" + videoUrlSrc);

        final String videoUrl = StringHelper.stripBrackets(videoUrlSrc);

        final DownloadVideo mDownloadVideo = new DownloadVideo();
        mDownloadVideo.setVideoTitle(videoTitle);
        mDownloadVideo.setUrl(videoUrl);
        mDownloadVideo.setVideoResolution("MP4");
        mDownloadVideo.setVideoSize("--MB");
        new VideoSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDownloadVideo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.addVideo(mDownloadVideo);
            }
        });
        Log.e("yjgtest", "current thread id:" + Thread.currentThread().getId());
        if (!videoUrl.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("yjgtest", "mainactivity thread id:" + Thread.currentThread().getId());
                    shakeDownloadButton();
                }
            });
            if(AppUtils.isSupportedVideoUrl(videoUrl)) {
                playVideoFile(videoUrl);
            }
        } else {
            Toast toast = Toast.makeText(MyApplication.getAppContext(), R.string.fail_contact_us, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void startFileDownload(String videoTitle, String videoUrl, String videoSuffix) {
        boolean result = true;
        for (int i = 0; i < MyApplication.downloadInfos.size(); i++) {
            if (MyApplication.downloadInfos.get(i).getUrl().equals(videoUrl)) {
                result = false;

                String prompt = getResources().getString(R.string.toast_downloading);
                Toast.makeText(MyApplication.getAppContext(), prompt, Toast.LENGTH_SHORT).show();

                break;
            }
        }

        if (result) {
            // check Videos folder being full
            if (AppUtils.getUsableStorageSpace() < 20 * 1024 * 1024) {
                String prompt = getString(R.string.storage_full_toast);
                Toast toast = Toast.makeText(MyApplication.getAppContext(), prompt, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            String fileTitle = StringHelper.defaultIfEmpty(videoTitle, URLUtil.guessFileName(videoUrl, null, null));
            String extension = videoSuffix;
            if (extension == null || extension.length() > 3) {
                extension = StringHelper.getFileExtension(fileTitle);
            }
            AppLog.info(logTag, "DownloadVideo fileName:" + fileTitle + " extension:" + extension);

            String fileName;

            if (extension.isEmpty()) {
                extension = StringHelper.getFileExtension(URLUtil.guessFileName(videoUrl, null, null));
                AppLog.info(logTag, "DownloadVideo extension:" + extension);
                if (extension.isEmpty()) {
                    extension = "mp4";
                }
                fileName = fileTitle + "." + extension;
            } else {
                fileName = fileTitle + "." + extension;
            }
            String extStored = StringHelper.normalizeVideoExtension(extension);
            fileName = fileName.replace("." + extension, "." + extStored);
            Calendar mCal = Calendar.getInstance();
            fileName = fileName.replace("." + extension, "_" + pageTitleText + mCal.get(Calendar.MINUTE) + mCal.get(Calendar.SECOND) + "." + extension);
            fileName = StringHelper.sanitizeFileName(fileName);

            final ImageView downloadVideoAnimation = (ImageView) findViewById(R.id.iv_download_video_animation);
            final Animation downloadAnimation = AnimationUtils.loadAnimation(this, R.anim.download_video_anim);
            downloadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    downloadVideoAnimation.setVisibility(View.INVISIBLE);
                    updateDownloadIcon();
                    showHintIfNeeded();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setTitle(videoTitle);

            // a 1080p video is fetched without sound, so the first audio track, if any, is downloaded as well
            FileInfo combineFileInfo = null;
            videoTitle = videoTitle.replace(" ", "");
            if ((videoTitle.contains("-1080P") || videoTitle.contains("-1080p")) && audioAdapter.getItemCount() > 0) {
                DownloadVideo targetMediaItem = audioAdapter.getVideo(0);
                String audioUrl = targetMediaItem.getUrl();
                String combinePrefix = fileName.substring(0, fileName.indexOf('.'));
                String combined = combinePrefix + ".m4a";

                Log.e("tag", "start download 1080");
                String audioFullPath = AppUtils.getDownloadDir(this) + "/temp" + File.separator + combined;
                BaseDownloadTask audioTask = FileDownloader.getImpl().create(audioUrl).setPath(audioFullPath);
                combineFileInfo = new FileInfo(audioTask, combined, audioUrl, FileInfo.DOWNLOADING, audioFullPath);
                audioTask.setListener(createDownloadListener(combineFileInfo, false));
                audioTask.start();
            }


            if (isNotDownloading(videoUrl)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadCounter(true);
                        downloadVideoAnimation.setVisibility(View.VISIBLE);
                        downloadVideoAnimation.startAnimation(downloadAnimation);
                    }
                });

                String videoFullPath = AppUtils.getDownloadDir(this) + File.separator + fileName;
                BaseDownloadTask videoTask = FileDownloader.getImpl().create(videoUrl).setPath(videoFullPath);
                FileInfo fileInfo = new FileInfo(videoTask, fileName, videoUrl, FileInfo.DOWNLOADING, videoFullPath);
                videoTask.setListener(createDownloadListener(fileInfo, true));
                videoTask.start();

                NotificationHelper.getInstance().showPreparingNotification(videoTask.getId(), fileInfo);

                downloadStore.addTask(fileInfo);
                MyApplication.downloadInfos.add(0, fileInfo);
                MyApplication.fileList.add(fileInfo);
                MyApplication.fileList.add(combineFileInfo);

            }
        }
    }

    private FileDownloadListener createDownloadListener(final FileInfo fileInfo, final boolean shouldNotify) {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                fileInfo.status = FileInfo.DOWNLOADING;
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                Log.i(logTag, "task status:" + task.getStatus());
                Log.i(logTag, "soFarBytes = " + soFarBytes + ",totalBytes = " + totalBytes);
                fileInfo.status = FileInfo.DOWNLOADING;
                if (shouldNotify && totalBytes > 0) {
                    Log.e("notificationtest", "webactiivty:" + (100.0 * soFarBytes / totalBytes));
                    NotificationHelper.getInstance().updateProgress(task.getId(), (int) (100.0 * soFarBytes / totalBytes), fileInfo.getFileName());
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                fileInfo.status = FileInfo.PAUSE;
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                fileInfo.status = FileInfo.FINISH;
                if (shouldNotify) {
                    AppUtils.setDownloadVideoEver(WebActivity.this, true);
                    Log.i(logTag, "finished");
                    Log.i("combine", "download finish");

                    boolean downloadCombine = false;
                    if (fileInfo.getFileName().contains("-1080p") || fileInfo.getFileName().contains("-1080P")) {
                        Log.i("combine", "combine start after 1s");

                        try {
                            downloadCombine = CountryUtils.combineVideo(fileInfo);
                        } catch (Exception e) {
                            Log.e(logTag, "combine exception");
                        }
                    }

                    NotificationHelper.getInstance().cancelNotification(task.getId());
                    NotificationHelper.getInstance().showDownloadCompleteNotification(task.getId(), fileInfo, downloadCombine, false);
                    fileInfo.status = FileInfo.FINISH;
                    MyApplication.downloadInfos.remove(fileInfo);
                    downloadStore.deleteTask(fileInfo.getUrl());
                /*send broadcast for file downloaded*/
                Intent intent = new Intent("COMBINE_FINISH");
                intent.putExtra("fileName", fileInfo.getFileName());
                intent.putExtra("fileFullPath", fileInfo.getVideoFullPath());
                intent.putExtra("fileSize", fileInfo.getLength());
                sendBroadcast(intent);
                }

                CountryUtils.notifyCombineFinish(WebActivity.this, fileInfo.getFileName());
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.i("taskListener", "error:" + e.toString());
                fileInfo.status = FileInfo.ERROR;
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.i("taskListener", "warn");
            }
        };
    }

    private void shakeDownloadButton() {
        downloadIcon.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator.ofFloat(downloadIcon, "translationX", 0, -20, 20, -20, 20, 0).setDuration(500).start();
        }
    }

    private PopupWindow popupWindow_download = null;

    private void showDownloadPopup() {
        boolean confirmResult = AppUtils.confirmDownloadOnNetwork(this, Boolean.valueOf(AppUtils.isOnMobileNetwork(this)));
        if (confirmResult) {
            MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("DownloadButton")
                    .setAction(statsSource + "")
                    .setLabel(currentUrl)
                    .build());

            HashMap<String, String> funnels = new HashMap<String, String>();
            funnels.put(statsSource, currentUrl);
            MobclickAgent.onEvent(WebActivity.this, "DownloadLaiYuanTongJi", funnels);

            AppLog.error("iv download click", "currentWebsiteUrl:" + currentUrl);
            viewDownloadVideoPopup.setVisibility(View.VISIBLE);
            musicList = (RecyclerView) viewDownloadVideoPopup.findViewById(R.id.recyclerview_music);

            /*popup musicList*/
            StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            musicList.setLayoutManager(lm);
            musicList.setAdapter(audioAdapter);

            /*popup musicList*/
            musicLayout = (RelativeLayout) viewDownloadVideoPopup.findViewById(R.id.rl_music);
            if (audioAdapter.getItemCount() == 0) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicLayout.setVisibility(View.VISIBLE);
            }

            /*load video videoList*/
            videoList = (RecyclerView) viewDownloadVideoPopup.findViewById(R.id.recyclerview_video);
            StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            videoList.setLayoutManager(llm);
            videoList.setAdapter(videoAdapter);

    /*load popup*/
            String videoTitle = "";
            if (videoAdapter.getItemCount() > 0 && videoAdapter.getVideo(0) != null) {
                videoTitle = videoAdapter.getVideo(0).getVideoTitle();
            } else {
                videoTitle = "trumpTube";
            }
            videoTitleView.setText(videoTitle);

            String videoSource;
            int pointPosition = currentUrl.indexOf(".");
            int nextPointPosition = currentUrl.indexOf(".", pointPosition + 1);
            int httpLength = currentUrl.indexOf("://");
            if (pointPosition < nextPointPosition) {
                videoSource = currentUrl.substring(pointPosition + 1, nextPointPosition);
            } else if (pointPosition > 0 && (httpLength + 2) < pointPosition) {
                videoSource = currentUrl.substring(httpLength + 2, pointPosition);
            } else {
                videoSource = "trumptube";
            }
            videoSourceView.setText("from:" + videoSource);

            String networkTypeText = "NetWork:";
            NetworkInfo activeNetwork = NetworkUtils.getNetworkInfo(this);
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkTypeText = networkTypeText + "wifi";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkTypeText = networkTypeText + "mobile";
                }
                networkTypeView.setText(networkTypeText);

                bindAdapterClicks(audioAdapter);
                bindAdapterClicks(videoAdapter);

                // add a bottom animation to show popup
                Animation footerInAnimation = AnimationUtils.loadAnimation(this, R.anim.footer_in_anim);
                viewDownloadVideoPopup.setAnimation(footerInAnimation);

                if (popupWindow_download != null && popupWindow_download.isShowing()) {
                    popupWindow_download.dismiss();
                }
                popupWindow_download = new PopupWindow(viewDownloadVideoPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow_download.setBackgroundDrawable(new BitmapDrawable());
                popupWindow_download.setTouchable(true);
                popupWindow_download.setOutsideTouchable(true);

                MyWebView targetWebView = (MyWebView) findViewById(R.id.web);

                targetWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow_download.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    }
                });

                Log.e("action_move", "before:" + viewDownloadVideoPopup.getTop() + " height:" + viewDownloadVideoPopup.getHeight() + " bottom:" + viewDownloadVideoPopup.getBottom());
                showNavMask();
                popupWindow_download.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        hideNavMask();
                    }
                });

                viewDownloadVideoPopup.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int relativeY = (int) event.getRawY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.e("action_move", "viewDownloadVideoPopup:top:" + viewDownloadVideoPopup.getTop() + " height:" + viewDownloadVideoPopup.getHeight());
                                Log.e("action_move", "down:relativeY:" + relativeY);
                                lastTouchY = relativeY;
                                downTouchY = relativeY;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int dy = relativeY - lastTouchY;
                                Log.e("action_move move", "relativeY:" + relativeY + "lastY:" + lastTouchY);
                                viewDownloadVideoPopup.offsetTopAndBottom(dy);
                                lastTouchY = relativeY;
                                break;
                            case MotionEvent.ACTION_UP:

                                Log.e("action_move", "UP viewDownloadVideoPopup:top:" + viewDownloadVideoPopup.getTop() + " height:" + viewDownloadVideoPopup.getHeight());
                                Log.e("action_move", "up:relativeY:" + relativeY);
                                if (relativeY - downTouchY > (viewDownloadVideoPopup.getHeight() / 2)) {
                                    viewDownloadVideoPopup.offsetTopAndBottom(viewDownloadVideoPopup.getHeight() - (relativeY - downTouchY));
                                    dismissDownloadPopupDelayed();
                                    hideNavMask();
                                } else {
                                    viewDownloadVideoPopup.offsetTopAndBottom(downTouchY - relativeY);
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        }
    }

    private void dismissDownloadPopupDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow_download.dismiss();
            }
        }, 300);

    }

    private void bindAdapterClicks(final DownloadAdapter adapter) {
        adapter.setItemClickListener(new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                String videoUrl = adapter.getVideo(pos).getUrl();
                String videoTitle = adapter.getVideo(pos).getVideoTitle();
                String videoSuffix = adapter.getVideo(pos).getVideoSuffix();
                String videoSize = adapter.getVideo(pos).getVideoSize();
                String videoResolution = adapter.getVideo(pos).getVideoResolution();
                AppLog.info(logTag, "url:" + videoUrl + " title:" + videoTitle);
                int ytDownloadNumber = AppUtils.getYtDownloadNumber(WebActivity.this);
                if (pos == 0) {
                    MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Download")
                            .setAction(statsSource + "")
                            .setLabel("HouZui_" + videoSuffix + "," + "Size_" + videoSize + "," + "FenBianLv_" + videoResolution)
                            .build());

                    HashMap<String, String> funnels = new HashMap<String, String>();
                    funnels.put(statsSource + "", "HouZui_" + videoSuffix + "," + "Size_" + videoSize + "," + "FenBianLv_" + videoResolution);
                    MobclickAgent.onEvent(WebActivity.this, "Download", funnels);

                    startFileDownload(videoTitle, videoUrl, videoSuffix);
                } else {

                    MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Download")
                            .setAction(statsSource + "")
                            .setLabel("HouZui_" + videoSuffix + "," + "Size_" + videoSize + "," + "FenBianLv_" + videoResolution)
                            .build());

                    HashMap<String, String> funnels = new HashMap<String, String>();
                    funnels.put(statsSource + "", "HouZui_" + videoSuffix + "," + "Size_" + videoSize + "," + "FenBianLv_" + videoResolution);
                    MobclickAgent.onEvent(WebActivity.this, "Download", funnels);

                    startFileDownload(videoTitle, videoUrl, videoSuffix);
                    AppUtils.addYtDownloadNumber(WebActivity.this, 1);
                }
                if (popupWindow_download != null && popupWindow_download.isShowing()) {
                    popupWindow_download.dismiss();
                }
            }
        });
    }

    private void updateDownloadCounter(boolean added) {

        if (downloadCounts != null && downloadCounts.size() > 0) {
            int count = downloadCounts.get(1);
            if (added) {
                downloadCounts.put(1, ++count);

            } else if (count < 1) {
                downloadCounts.clear();
            } else {
                downloadCounts.put(1, --count);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (customViewContainer != null) {
            chromeClient.onHideCustomView();
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            if (webView.canGoBack() && noInternetLayout.getVisibility() != View.VISIBLE
                    && loadErrorLayout.getVisibility() != View.VISIBLE && keywordErrorLayout.getVisibility() != View.VISIBLE) {
                webView.stopLoading();
                toolbarTitle.setText("");
                webView.goBack();
            } else {
                String nowUrl = toolbarTitle.getText().toString();
                if (nowUrl.equals("about:blank")) {
                    toolbarTitle.setText("");
                    setHomeMode(true);
                    clearHistoryPending = true;
                    webView.clearHistory();
                } else {
                    clearClipboard();
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        switch (v.getId()) {
            case R.id.iv_download:
                showDownloadPopup();
                break;
            case R.id.reload:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("Error")
                        .setLabel("ShuaXin")
                        .build());
                HashMap<String, String> reloadFunnels = new HashMap<String, String>();
                reloadFunnels.put("Error", "ShuaXin");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", reloadFunnels);

                if (noInternetLayout.getVisibility() == View.VISIBLE) {
                    loadErrorFlag = false;
                    webView.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }

                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                loadErrorLayout.setVisibility(View.GONE);

                toolbarTitle.setText(AppUtils.getWebviewLastUrl(this));
                webView.loadUrl(AppUtils.getWebviewLastUrl(this));
                afterNavigation();
                break;
            case R.id.ll_no_internet:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("error")
                        .build());
                HashMap<String, String> noInternetFunnels = new HashMap<String, String>();
                noInternetFunnels.put("error", "error");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", noInternetFunnels);

                noInternetLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                webView.loadUrl(currentUrl);
                toolbarTitle.setText(currentUrl);
                afterNavigation();
                break;
            case R.id.fl_bottom_back:

                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DiBu")
                        .setAction("FanHui")
                        .build());
                HashMap<String, String> backFunnels = new HashMap<String, String>();
                backFunnels.put("DiBu", "FanHui");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", backFunnels);

                if (webView.canGoBack()) {
                    webView.stopLoading();
                    toolbarTitle.setText("");
                    webView.goBack();
                }
                afterNavigation();
                break;
            case R.id.fl_bottom_forward:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DiBu")
                        .setAction("Home")
                        .build());
                HashMap<String, String> forwardFunnels = new HashMap<String, String>();
                forwardFunnels.put("DiBu", "Home");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", forwardFunnels);

                setHomeMode(true);
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                drawerLayout.closeDrawer(GravityCompat.START);
                afterNavigation();
                finish();
                break;

            case R.id.fl_bottom_refresh:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DiBu")
                        .setAction("ShuaXin")
                        .build());
                HashMap<String, String> refreshFunnels = new HashMap<String, String>();
                refreshFunnels.put("DiBu", "ShuaXin");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", refreshFunnels);

                webView.reload();
                afterNavigation();
                break;
            case R.id.fl_bottom_share:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DiBu")
                        .setLabel("FenXiang")
                        .build());
                HashMap<String, String> shareFunnels = new HashMap<String, String>();
                shareFunnels.put("DiBu", "FenXiang");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", shareFunnels);

                AppUtils.shareApp(this);
                afterNavigation();
                break;
            case R.id.fl_bottom_bookmark:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DiBu")
                        .setAction("ShouCang")
                        .build());
                HashMap<String, String> shoucangFunnels = new HashMap<String, String>();
                shoucangFunnels.put("DiBu", "ShouCang");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", shoucangFunnels);

                showAddBookmarkDialog();
                afterNavigation();
                break;
            default:
                break;
        }
    }

    private void clearClipboard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText("");
            }
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.getText() != null) {
                clipboard.setText("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("onResume", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        downloadMenuItem = menu.findItem(R.id.action_download);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_download: {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DingBu")
                        .setLabel("XiaZai")
                        .build());
                HashMap<String, String> dingbuFunnels = new HashMap<String, String>();
                dingbuFunnels.put("DingBu", "XiaZai");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", dingbuFunnels);

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }

                hintButton.setVisibility(View.GONE);
                startActivity(new Intent(this, MyVideoActivity.class));
                return true;
            }

            default: {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShouYe")
                        .setAction("DingBu")
                        .setLabel("DaoHang")
                        .build());
                HashMap<String, String> daohangFunnels = new HashMap<String, String>();
                daohangFunnels.put("DingBu", "DaoHang");
                MobclickAgent.onEvent(WebActivity.this, "ShouYe", daohangFunnels);

                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void afterNavigation() {
    }

    private void resetToolbarTitle() {
        toolbarTitle.setText("");
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.icon_search_head, getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_search_head);
        }
        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void setHomeMode(boolean goHome) {
        if (goHome) {
            webView.stopLoading();
            toolbarTitle.setText("");
            webView.onPause();
            loadErrorLayout.setVisibility(View.GONE);
            keywordErrorLayout.setVisibility(View.GONE);
            resetToolbarTitle();
        } else {
            loadErrorLayout.setVisibility(View.GONE);
            keywordErrorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    public void showNavMask() {
        viewNavMask.setVisibility(View.VISIBLE);
    }

    public void hideNavMask() {
        viewNavMask.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(logTag, "onDestory");
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("ACTION_STOP");
        startService(intent);

        unregisterReceiver(downloadReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(settingReceiver);
        unregisterReceiver(apkReceiver);
        unregisterReceiver(shareReceiver);
        webView.destroy();

        ActivityRegistry.getInstance().removeActivity(this);
        super.onDestroy();

        refreshHandler.removeCallbacks(null);
        refreshHandler = null;
    }

    private void playVideoFile(String videoFullPath) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String mimeType;
        Uri videoUri = videoFullPath.startsWith("http") ? Uri.parse(videoFullPath) : AppUtils.getFileUri(this, new File(videoFullPath));
        String extension = MimeTypeMap.getFileExtensionFromUrl(videoUri.toString());
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        AppLog.info(logTag, "mimeType after:" + extension + "," + mimeType);
        if (extension.equals("flv")) {
            mimeType = "video/x-flv";
        } else if (extension.equals("webm")) {
            mimeType = "video/webm";
        } else if (extension.equals("m4a")) {
            mimeType = "video/*";
        } else if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "video/mp4";
        }
        AppLog.info(logTag, "mimeType before:" + extension + "," + mimeType);
        intent.setDataAndType(videoUri, mimeType);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String prompt = getResources().getString(R.string.play_fail);
            Toast.makeText(MyApplication.getAppContext(), prompt, Toast.LENGTH_LONG).show();
            AppLog.info(logTag, "play", ex);
        }
    }

    private void recordHistory(String title, String url, Bitmap icon) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String time = dateFormat.format(curDate);
        String timeMillis = "" + System.currentTimeMillis();

        Bitmap videoIcon = icon;
        if (videoIcon == null) {
            videoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_head);
        }

        if (!url.contains("about:blank") && !title.contains("about:blank")) {
            SaveHistoryTask mSaveHistoryTask = new SaveHistoryTask(title, url, videoIcon, time, timeMillis);
            mSaveHistoryTask.execute();
        }
    }

    class SaveHistoryTask extends AsyncTask<Void, Void, Void> {
        String title;
        String url;
        Bitmap icon;
        String date;
        String timeMillis;

        public SaveHistoryTask(String title, String url, Bitmap icon, String date, String timeMillis) {
            this.title = StringHelper.defaultIfEmpty(title, url);
            this.url = url;
            this.icon = icon;
            this.date = date;
            this.timeMillis = timeMillis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (title != null && !title.isEmpty() && url != null && !url.isEmpty() && date != null && !date.isEmpty() && timeMillis != null && !timeMillis.isEmpty()) {
                if (!historyMap.containsKey(url)) {
                    WebHistory webhistory = new WebHistory();
                    webhistory.setTitle(title);
                    webhistory.setUrl(url);
                    if (icon != null) {
                        webhistory.setIcon(BitmapUtil.toByteArray(icon));
                    } else {
                        webhistory.setIcon(null);
                    }
                    webhistory.setTime(date);
                    webhistory.setSecond(timeMillis);
                    historyMap.put(url, webhistory);

                    MyApplication.getHistoryDao().addHistory(webhistory);
                }
            } else {
                AppLog.error(logTag, "savewebhistory SaveHistoryTask Null. title:" + title + " url:" + url + " time:" + date + " second:" + timeMillis);
            }
            return null;
        }
    }


    /*****************
     * Monitor User Actions
     ****************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
            }
        }
        return ret;
    }

    private class BookmarkCheckTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return MyApplication.getBookmarkDb().hasUrlForCountry(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setBookmarkIcon(result.booleanValue());
            super.onPostExecute(result);
        }
    }

    public void setBookmarkIcon(boolean bookmarked) {
        if (bookmarked) {
            bottomBookmarkIcon.setImageResource(R.mipmap.icon_bottom_bookmarked_cover);
        } else {
            bottomBookmarkIcon.setImageResource(R.mipmap.icon_bottom_bookmarked);
        }
    }
}
