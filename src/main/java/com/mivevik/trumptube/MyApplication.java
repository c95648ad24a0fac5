/*
 * Sets up process-wide state when the app starts: locale, daily counters, databases, default
 * bookmarks, download paths, analytics, crash handling and the download library. onCreate stores
 * the application context in appContext, which the lazy getters pass to the database constructors,
 * then assigns the four databases directly before seedDefaults and saveDownloadPaths use them.
 * Static fields keep shared lists and singletons for the life of the process, reached by other
 * components through static getters. MultiDex is also installed in attachBaseContext, which the
 * framework runs before onCreate.
 */
package com.mivevik.trumptube;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.ads.j;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.trumptube.database.BookmarkDatabase;
import com.mivevik.trumptube.database.DownloadPathDatabase;
import com.mivevik.trumptube.database.HistoryDao;
import com.mivevik.trumptube.database.VideoInfoDatabase;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.utils.AppUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * Created in onCreate and handed out through getImageLoader; null before that point.
     */
    private com.a.a.b imageLoader;
    /**
     * Assigned at the start of onCreate; until then getAppContext returns null and getAppResources
     * returns null.
     */
    private static Context appContext;
    private static String localeTag;
    private static BookmarkDatabase bookmarkDb;
    /**
     * Public, so callers may read it directly, but it stays null until onCreate assigns it or
     * getSettings creates it.
     */
    public static DownloadPathDatabase settings;
    public static boolean initialized = false;
    /**
     * Language code in effect: the stored tag when one exists, otherwise the device's default
     * language, decided in onCreate.
     */
    public static String language;
    /**
     * Process-wide lists shared with other components; ArrayList has no locking, so callers using
     * them from several threads must coordinate access themselves.
     */
    public static ArrayList<FileInfo> downloadInfos = new ArrayList<>();

    private static HistoryDao historyDao;
    private static VideoInfoDatabase fileDb;

    public static ArrayList<j> adList = new ArrayList<>();
    public static ArrayList<FileInfo> fileList = new ArrayList<>();

    public static com.a.a.b getImageLoader(Context context) {
        // Casts the application context to MyApplication, so this works only while this class is
        // the app's Application.
        return ((MyApplication) context.getApplicationContext()).imageLoader;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return (appContext == null) ? null : appContext.getResources();
    }

    /**
     * Creates the database lazily from the application context; synchronized so concurrent first
     * calls build only one instance. onCreate also assigns the field directly, so after start-up
     * this returns that instance. The three getters below follow the same pattern.
     */
    public static synchronized BookmarkDatabase getBookmarkDb() {
        if (bookmarkDb == null) {
            bookmarkDb = new BookmarkDatabase(getAppContext());
        }
        return bookmarkDb;
    }

    public static synchronized DownloadPathDatabase getSettings() {
        if (settings == null) {
            settings = new DownloadPathDatabase(getAppContext());
        }
        return settings;
    }

    public static synchronized HistoryDao getHistoryDao() {
        if (historyDao == null) {
            historyDao = new HistoryDao(getAppContext());
        }
        return historyDao;
    }

    public static synchronized VideoInfoDatabase getFileDb() {
        if (fileDb == null) {
            fileDb = new VideoInfoDatabase(getAppContext());
        }
        return fileDb;
    }

    //根据不同版本来设置默认的书签
    private void seedDefaults() {

        // First run of this version: clear the database and re-add the default bookmarks.
        if (AppUtils.consumeFirstOpenVersion23(getAppContext(), true)) {
            // Each version block resets the new-APK download flag to 0 before doing its own work.
            AppUtils.setNewApkDownloadFinish(this, 0);

            // The table is cleared only when it already has rows. The inserts that follow add 40
            // rows: 3 tagged "all" and the rest under nine language codes (zh, en, pt, es, tr, ru,
            // de, vi, hi), with the same URL repeated as one row per code. bookmarkDb is used
            // directly, so this relies on onCreate having assigned it first.
            if (bookmarkDb.getAll().size() > 0) {
                // If theres a previous database, clear it
                bookmarkDb.clearAll();
            }

            // ALL
            bookmarkDb.insert(new Bookmark("http://www.youtube.com/", "all", "YouTube", "icon_bookmark_youtube"));
            // A few URLs differ only in http versus https between language groups, so they are
            // stored as different strings.
            bookmarkDb.insert(new Bookmark("http://www.facebook.com/", "all", "Facebook", "icon_bookmark_facebook"));
            bookmarkDb.insert(new Bookmark("http://www.instagram.com/", "all", "Instagram", "icon_bookmark_instagram"));

            // 中文
            bookmarkDb.insert(new Bookmark("http://www.funnyordie.com/", "zh", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("http://www.vimeo.com/", "zh", "Vimeo", "icon_bookmark_vimeo"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "zh", "Dailymotion", "icon_bookmark_dailymotion"));
            bookmarkDb.insert(new Bookmark("http://www.meipai.com/", "zh", "Meipai", "icon_bookmark_meipai"));
            bookmarkDb.insert(new Bookmark("http://www.youku.com/", "zh", "YOUKU", "icon_bookmark_youku"));

            // English
            bookmarkDb.insert(new Bookmark("http://www.funnyordie.com/", "en", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "en", "Dailymotion", "icon_bookmark_dailymotion"));
            bookmarkDb.insert(new Bookmark("http://www.liveleak.com/", "en", "LiveLeak", "icon_bookmark_liveleak"));
            bookmarkDb.insert(new Bookmark("http://www.videobash.com/", "en", "Videobash", "icon_bookmark_videobash"));

            // Português
            bookmarkDb.insert(new Bookmark("http://www.vimeo.com/", "pt", "Vimeo", "icon_bookmark_vimeo"));
            bookmarkDb.insert(new Bookmark("http://www.funnyordie.com/", "pt", "FUNNYorDIE", "icon_bookmark_funnyordie"));

            //Español
            bookmarkDb.insert(new Bookmark("http://www.funnyordie.com/", "es", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("http://www.tu.tv/", "es", "TuTv", "icon_bookmark_tutv"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "es", "Dailymotion", "icon_bookmark_dailymotion"));
            bookmarkDb.insert(new Bookmark("http://www.liveleak.com/", "es", "LiveLeak", "icon_bookmark_liveleak"));
            bookmarkDb.insert(new Bookmark("http://www.videobash.com/", "es", "Videobash", "icon_bookmark_videobash"));

            //Türkçe
            bookmarkDb.insert(new Bookmark("http://www.funnyordie.com/", "tr", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("http://www.acunn.com/", "tr", "ACUNN", "icon_bookmark_acunn"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "tr", "Dailymotion", "icon_bookmark_dailymotion"));
            bookmarkDb.insert(new Bookmark("http://www.liveleak.com/", "tr", "LiveLeak", "icon_bookmark_liveleak"));

            // русский
            bookmarkDb.insert(new Bookmark("http://smotri.com/", "ru", "Smotri", "icon_bookmark_smotri"));
            bookmarkDb.insert(new Bookmark("https://vk.com/", "ru", "VK", "icon_bookmark_vk"));

            // Deutsch
            bookmarkDb.insert(new Bookmark("https://www.funnyordie.com/", "de", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("https://www.myvideo.de/", "de", "Myvideo", "icon_bookmark_myvideo"));
            bookmarkDb.insert(new Bookmark("http://www.vimeo.com/", "de", "Vimeo", "icon_bookmark_vimeo"));
            bookmarkDb.insert(new Bookmark("http://www.t-online.de/tv", "de", "T-OnLine", "icon_bookmark_tonline"));
            bookmarkDb.insert(new Bookmark("http://shortfil.ms/", "de", "Shortfilm", "icon_bookmark_shortfilm"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "de", "Dailymotion", "icon_bookmark_dailymotion"));

            // Tiếng Việt
            bookmarkDb.insert(new Bookmark("http://mp3.zing.vn/", "vi", "Zing-mp3", "icon_bookmark_zingmp3"));
            bookmarkDb.insert(new Bookmark("http://www.nhaccuatui.com/", "vi", "NHAC", "icon_bookmark_nhaccuatui"));
            bookmarkDb.insert(new Bookmark("http://tv.zing.vn/", "vi", "Zing-TV", "icon_bookmark_zingtv"));
            bookmarkDb.insert(new Bookmark("https://www.funnyordie.com/", "vi", "FUNNYorDIE", "icon_bookmark_funnyordie"));
            bookmarkDb.insert(new Bookmark("http://www.dailymotion.com/", "vi", "Dailymotion", "icon_bookmark_dailymotion"));

            // हिन्दी
            bookmarkDb.insert(new Bookmark("http://video.webindia123.com/", "hi", "Webindia123", "icon_bookmark_webindia123"));
            bookmarkDb.insert(new Bookmark("http://www.oneindia.com/videos/", "hi", "Oneindia", "icon_bookmark_oneindia"));
            bookmarkDb.insert(new Bookmark("http://www.sonyliv.com/", "hi", "SonyLIV", "icon_bookmark_sonyliv"));
            bookmarkDb.insert(new Bookmark("http://www.iplt20.com/", "hi", "IPL", "icon_bookmark_iplt20"));

        }

        //首次运行该版本时添加额外的书签
        if (AppUtils.consumeFirstOpenVersion24(getAppContext(), true)) {
            // This check is independent of the one above, so when both return true in the same
            // launch the extra row lands after the default set. It is never cleared first, so it
            // is appended each time this check returns true.
            AppUtils.setNewApkDownloadFinish(this, 0);
            // Resolved after onCreate has applied the locale, so the title is stored in that
            // language.
            String sexVideo = getResources().getString(R.string.bookmark_sex_video);
            bookmarkDb.insert(new Bookmark("http://hotsexylady.me/", "all", sexVideo, "icon_bookmark_sexvideo"));
        }

        if (AppUtils.consumeFirstOpenVersion26(getAppContext(), true)) {
            //删除之前下载的TrumpTube_YoutubeDownload.apk
            AppUtils.setNewApkDownloadFinish(this, 0);

            // Built from the current download directory plus "apk/" and the file name; the delete
            // is skipped when the file does not exist.
            String apkPath = AppUtils.getDownloadDir(this) + File.separator + "apk/TrumpTube_YoutubeDownload.apk";
            File file = new File(apkPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void saveDownloadPaths() {
        // The default directory is always added; the current directory only when it differs, so a
        // single run never adds the same path twice.
        getSettings().addPath(AppUtils.getDefaultDownloadDir(appContext));
        if (!AppUtils.getDefaultDownloadDir(appContext).equals(AppUtils.getDownloadDir(this.getAppContext()))) {
            getSettings().addPath(AppUtils.getDownloadDir(this.getAppContext()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        appContext = getApplicationContext();
        // Stored language tag, which may be empty; it drives the locale branch below.
        localeTag = AppUtils.getLanguage(appContext);
        Log.d("showAd", "lang_s Tool.getLanguage " + localeTag);

        // Static reference to this Application, assigned once per process.
        instance = this;

        //统计初始化
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Set before installCrashHandler runs; that method keeps whatever default handler exists
        // at that moment and passes errors on to it.
        MobclickAgent.setCatchUncaughtExceptions(true);

        //Facebook SDK初始化
        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);
        AppEventsLogger.newLogger(this).logEvent("trumptunbe 1.2.2 test");


        // An empty tag leaves the device locale in place. "zh_TW" maps to
        // Locale.TRADITIONAL_CHINESE; any other tag is passed whole as the language, so "pt"
        // yields new Locale("pt").
        if (!localeTag.isEmpty()) {
            Locale locale = new Locale(localeTag);
            if (localeTag.equals("zh_TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                locale = new Locale(localeTag);
            }

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // Writing the locale into the resources' configuration and applying it makes later
            // resource lookups, including those in seedDefaults, use that locale.
            configuration.locale = locale;
            resources.updateConfiguration(configuration, metrics);
            language = localeTag;
        } else {
            language = Locale.getDefault().getLanguage();
        }

        Log.d("showAd", "Locale.getDefault().getLanguage()" + language);

        //首次运行或已经换了一天时，记录当天日期并重置当天的计数
        if (AppUtils.getCurrentDate(this) == null) {
            AppUtils.setCurrentDate(this, AppUtils.getCurrentDateTime());
            AppUtils.addAdNumber(this, 0);
            AppUtils.addYtDownloadNumber(this, 0);
            AppUtils.setTodayFirstUse(this, true);
        } else if (!AppUtils.isSameDay(AppUtils.getCurrentDate(this), AppUtils.getCurrentDateTime())) {
            AppUtils.setCurrentDate(this, AppUtils.getCurrentDateTime());
            AppUtils.addAdNumber(this, 0);
            AppUtils.addYtDownloadNumber(this, 0);
            AppUtils.setTodayFirstUse(this, true);
        }

        imageLoader = com.a.a.a_2.a(this);
        // Assigned here directly rather than through the lazy getters, because the calls that
        // follow use these fields.
        bookmarkDb = new BookmarkDatabase(appContext);
        settings = new DownloadPathDatabase(appContext);
        historyDao = new HistoryDao(appContext);
        fileDb = new VideoInfoDatabase(appContext);

        // saveDownloadPaths must run after settings exists.
        this.seedDefaults();
        this.saveDownloadPaths();
        // After this call getTracker returns a configured tracker instead of null.
        this.initAnalytics();
        this.installCrashHandler();
        this.logKeyHashes();

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        //初始化Bugly崩溃上报
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Registers the application context with the download library as the last start-up step.
        FileDownloader.setup(this.getApplicationContext());
    }

    private void logKeyHashes() {
        try {
            // Logs the Base64 SHA digest of each signing certificate under the tag "KeyHash:"; a
            // failed package lookup or a missing algorithm is swallowed, and nothing more is
            // logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature, so each logged hash covers exactly one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * Replaces the default handler. It exits with status 1 after writing the log to external
     * storage. If storage is not mounted, or writing throws, it passes the error on to the previous
     * handler, or exits when there was none.
     */
    private void installCrashHandler() {
        // Captured before replacement so the new handler can still pass errors on to it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                // The stack trace is rendered to a string once and reused for both the log line
                // and the file.
                e.printStackTrace(printWriter);

                Log.d("EXCEPTION", writer.toString());

                try {
                    long current = System.currentTimeMillis();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date cd = new Date();
                    String curTime = formatter.format(cd);

                    // Combines a yyyyMMdd_HHmmss timestamp with the epoch milliseconds, so two
                    // crashes within the same second still produce different file names.
                    String filename = "trumpTube-crash-" + curTime + "-" + current + ".log";

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // A "crash" folder at the root of external storage, created together with
                        // any missing parents.
                        File dir = new File(path, "crash");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Closed in finally even if the write throws; the text is encoded with the
                        // platform default charset.
                        FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator + filename);
                        try {
                            fos.write(writer.toString().getBytes());
                        } finally {
                            fos.close();
                        }

                        // Notifies the analytics agent that the process is being killed, just
                        // before the exit.
                        MobclickAgent.onKillProcess(MyApplication.this.getApplicationContext());

                        // After a successful write the process ends here, and the previous handler
                        // is not called.
                        System.exit(1);
                    }

                } catch (Exception e2) {
                    Log.e("EXCEPTION", "an error occured while writing file...", e2);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                } else {
                    System.exit(1);
                }
            }
        });
    }

    /**
     * Assigned in onCreate.
     */
    private static MyApplication instance;

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Returns null until initAnalytics has run during onCreate.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // Exception reporting, advertising-ID collection and automatic activity tracking are all
        // switched on for this one tracker.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


}
