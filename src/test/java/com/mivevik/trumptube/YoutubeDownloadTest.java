/*
 * Checks the in-app browser's download flow end to end. openWatchPage() opens a WebActivity and
 * feeds it a page title, openPopup() taps the download button and lays out the popup, and pick()
 * clicks one of its rows. Rows are found by walking the popup's view tree for visible row
 * containers, so collect(), rows() and pick() all see the same rows in the same order. Downloads
 * run on real threads, so tests poll with Host.waitFor until both the file and the COMBINE_FINISH
 * broadcast have arrived; the receiver registered in setUp() collects those broadcasts into
 * finished.
 */
package com.mivevik.trumptube;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.liulishuo.filedownloader.FileDownloader;
import com.mivevik.trumptube.download.database.DownloadDao;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import webstandin.WebStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser's YouTube jobs: a watch page offers its formats in the download popup (job 3), and a format
 * picked there is downloaded to the download folder with its notifications and broadcast (job 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class YoutubeDownloadTest {

    /**
     * Format files that WebStandIn serves, read relative to the working directory. The expected
     * sizes and the byte-for-byte checks are taken from them.
     */
    private static final String STREAMS = "stubs/webstandin/data/streams/";
    /**
     * Holds one entry per COMBINE_FINISH broadcast. JUnit creates a new test instance for each
     * test, so the list starts empty each time.
     */
    private final List<Intent> finished = new ArrayList<>();

    @Before
    public void setUp() {
        Host.deviceStorage();
        Host.allowPermissions();
        Host.startWeb();
        // A connected Wi-Fi network is reported as active, so any connectivity check the download
        // path makes passes.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers 100000 blocks, all free and available, for the download folder so it does not
        // look full.
        ShadowStatFs.registerStats(AppUtils.getDownloadDir(Host.app()), 100000, 100000, 100000);
        // downloadInfos is static and survives between tests, so it is emptied here.
        MyApplication.downloadInfos.clear();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("COMBINE_FINISH"));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes slow serving and pauses every FileDownloader task, then waits so their threads
        // wind down before the next test starts.
        WebStandIn.serveSlowly(0);
        FileDownloader.getImpl().pauseAll();
        Host.waitFor(500);
    }

    /** Opens a watch page as a search word, plays the page's title arriving, and waits for the download button. */
    private WebActivity openWatchPage(String id, String title) throws Exception {
        Intent intent = new Intent(Host.app(), WebActivity.class).putExtra("search_word", "http://www.youtube.com/watch?v=" + id);
        WebActivity web = Host.start(WebActivity.class, intent);
        WebView webView = (WebView) web.findViewById(R.id.web);
        // Robolectric's WebView loads no page, so the title the app waits for is handed to its
        // chrome client directly.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title + " - YouTube");
        View button = web.findViewById(R.id.iv_download);
        // Polls up to 100 times at 50 ms each, about five seconds of real time.
        for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++) {
            Host.waitFor(50);
        }
        assertEquals("the download button shows", View.VISIBLE, button.getVisibility());
        // Gives the app's background work a further 1.5 seconds before the popup is opened.
        Host.waitFor(1500);
        return web;
    }

    /** Taps the download button and returns the popup's view. */
    private View openPopup(WebActivity web) {
        web.findViewById(R.id.iv_download).performClick();
        Host.idle(300);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertNotNull("the download popup shows", popup);
        // Measuring and laying out makes any adapter-backed list in the popup create its row
        // views. 1080 by 1920 pixels is the configured 360 by 640 dp screen at xhdpi's factor of
        // 3.
        return layout(popup.getContentView());
    }

    private static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    private static void collect(View view, List<View> rows) {
        // Hidden subtrees are skipped, and a matched row is not searched further, so nested
        // containers count only once.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.ll_youtube_download_container) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** The popup's rows, each as "resolution size". */
    private static List<String> rows(View popup) {
        List<View> views = new ArrayList<>();
        collect(popup, views);
        List<String> rows = new ArrayList<>();
        for (View row : views) {
            // Each row becomes its resolution text, a space and its size text, for example "720
            // 1.50MB".
            rows.add(((TextView) row.findViewById(R.id.tv_youtube_download_resolution)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_youtube_download_size)).getText());
        }
        return rows;
    }

    /** The user taps the popup's row with this resolution. */
    private static void pick(View popup, String resolution) {
        List<View> views = new ArrayList<>();
        collect(popup, views);
        for (View row : views) {
            if (((TextView) row.findViewById(R.id.tv_youtube_download_resolution)).getText().toString().equals(resolution)) {
                row.performClick();
                return;
            }
        }
        // On failure the message lists the rows that were there, so a missing format shows what
        // was offered instead.
        throw new AssertionError("no row " + resolution + " in " + rows(popup));
    }

    private static String size(String file) {
        // Converts bytes to megabytes with two decimals: 1572864 bytes / 1024 / 1024 = 1.5,
        // printed as 1.50MB.
        return String.format("%.2fMB", new File(STREAMS + file).length() / 1024.0 / 1024.0);
    }

    private static File downloaded(String prefix) {
        File[] files = new File(AppUtils.getDownloadDir(Host.app())).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Skips names ending in .temp and any name containing _withsound, so only the finished
            // plain download is returned. A missing folder gives null rather than an exception.
            if (file.getName().startsWith(prefix) && !file.getName().matches(".*(\\.temp|_withsound.*)")) {
                return file;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void watchPageOffersItsVideoAndAudioFormatsWithSizes() throws Exception {
        WebActivity web = openWatchPage("Wd3qXk9LmP0", "Cats Meet a Robot Vacuum");
        List<String> rows = rows(openPopup(web));
        // The audio format comes first, then the video formats by rising resolution.
        assertEquals(Arrays.asList("128 " + size("140.m4a"), "360 " + size("18.mp4"), "720 " + size("22.mp4"),
                "1080 " + size("137.mp4")), rows);
        // Also requires that WebStandIn logged a GET to the video info endpoint; the page texts
        // serve only as the failure message.
        assertTrue(Host.texts(web).toString(), WebStandIn.requests().toString().contains("GET http://api.snappea.com/v1/video/bsd"));
    }

    @Test
    public void pickedFormatIsDownloadedWithNotificationsStoreRowAndBroadcast() throws Exception {
        WebActivity web = openWatchPage("Hn7Tz2VbQa1", "Top 10 Goals of the Season");
        // Sets the count to 2 before the pick, so the last assertion can see it rise to 3.
        AppUtils.addYtDownloadNumber(web, 2);
        View popup = openPopup(web);
        // Slow serving keeps the download running long enough for progress notifications to be
        // seen.
        WebStandIn.serveSlowly(60);
        pick(popup, "720");
        // Right after the pick, the task is stored once, with the URL of the 720 format.
        List<FileInfo> running = new DownloadDao().getAllTasks();
        assertEquals(1, running.size());
        assertTrue(running.get(0).getUrl().contains("itag=22"));
        assertEquals("prepare downloading...", text(notifications().get(0)));

        File file = null;
        List<String> shown = new ArrayList<>();
        // Runs up to 100 rounds of 100 ms, about ten seconds, until both the file and the
        // broadcast are there. Each round records the notification text for the progress check.
        for (int i = 0; i < 100 && (file == null || finished.isEmpty()); i++) {
            Host.waitFor(100);
            shown.add(text(notifications().get(0)));
            file = downloaded("Top10GoalsoftheSeason-720p_Top10GoalsoftheSeason-YouTube");
        }
        // At least one sampled text must show a percentage followed by the app's progress wording.
        assertTrue(shown.toString(), shown.toString().matches(".*\\d+%   TrumpTube download youtube video.*"));
        assertNotNull(file);
        assertTrue(file.getName().endsWith(".mp4"));
        // The saved file must equal the served 22.mp4 byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(STREAMS + "22.mp4")), Files.readAllBytes(file.toPath()));
        assertEquals(1, finished.size());
        assertEquals(file.getPath(), finished.get(0).getStringExtra("fileFullPath"));
        assertEquals(web.getString(R.string.download_success), text(notifications().get(0)));
        assertTrue(new DownloadDao().getAllTasks().isEmpty());
        assertEquals("a pick past the first adds one to the daily count", 3, AppUtils.getYtDownloadNumber(web));
    }

    @Test
    public void a1080pPickIsMergedWithItsAudioIntoOneMp4WithBothTracks() throws Exception {
        WebActivity web = openWatchPage("Wd3qXk9LmP0", "Cats Meet a Robot Vacuum");
        pick(openPopup(web), "1080");
        File merged = null;
        for (int i = 0; i < 100 && (merged == null || finished.isEmpty()); i++) {
            Host.waitFor(100);
            File video = downloaded("CatsMeetaRobotVacuum-1080p_CatsMeetaRobotVacuum-YouTube");
            // The merged file's name comes from the video's name: X.mp4 becomes
            // X_trumptube_withsound.mp4, and it counts only once it exists.
            merged = video == null ? null : new File(video.getPath().replace(".mp4", "_trumptube_withsound.mp4"));
            merged = merged != null && merged.exists() ? merged : null;
        }
        assertNotNull(merged);
        List<String> handlers = new ArrayList<>();
        try (IsoFile iso = new IsoFile(merged.getPath())) {
            // Collects every handler box in the file, searched recursively; the vide and soun
            // handler types mark a video track and a sound track.
            for (HandlerBox handler : iso.getBoxes(HandlerBox.class, true)) {
                handlers.add(handler.getHandlerType());
            }
        }
        assertTrue(handlers.toString(), handlers.contains("vide") && handlers.contains("soun"));
        assertEquals("only the video's half is announced", 1, finished.size());
        assertTrue(new File(AppUtils.getDownloadDir(web) + "/temp").list().length > 0);
    }

    @Test
    public void aPageVideoTitled1080PWithNoAudioListedIsDownloadedAlone() throws Exception {
        WebActivity web = Host.start(WebActivity.class, new Intent().putExtra("search_word", "http://media.example/index.html"));
        // onVideoSrcItercept is called from a thread other than the main one and then joined, so
        // the page video is registered before the popup opens.
        Thread bridge = new Thread(() -> web.onVideoSrcItercept("http://media.example/clips/sample.mp4", "Concert -1080P"));
        bridge.start();
        bridge.join();
        Host.waitFor(1000);
        // The page video's row is labelled MP4, not by resolution, even though its title says
        // 1080P.
        pick(openPopup(web), "MP4");
        File file = null;
        for (int i = 0; i < 100 && (file == null || finished.isEmpty()); i++) {
            Host.waitFor(100);
            file = downloaded("Concert-1080P");
        }
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webstandin/data/sites/media.example/clips/sample.mp4")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sameUrlTwiceAndAFullDiskEachGetTheirToast() throws Exception {
        WebActivity web = openWatchPage("Hn7Tz2VbQa1", "Top 10 Goals of the Season");
        View popup = openPopup(web);
        pick(popup, "360");
        // Reopening the popup and picking the same row asks for the same URL again, which must be
        // refused with toast_downloading.
        web.findViewById(R.id.iv_download).performClick();
        // layout() runs again so the reopened popup's rows are current before pick() searches
        // them.
        pick(layout(popup), "360");
        assertEquals(web.getString(R.string.toast_downloading), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 100 && finished.isEmpty(); i++) {
            Host.waitFor(100);
        }
        assertEquals(1, finished.size());

        // External storage now points at /proc, and the next pick must end in storage_full_toast
        // and leave downloadInfos empty.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
        web.findViewById(R.id.iv_download).performClick();
        pick(layout(popup), "720");
        assertEquals(web.getString(R.string.storage_full_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.downloadInfos.isEmpty());
    }
}
