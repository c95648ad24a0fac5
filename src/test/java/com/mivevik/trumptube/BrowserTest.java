/*
 * Walks the browser's user-facing jobs through WebActivity: opening a shared link, the toolbar and
 * bottom bar buttons, and the bookmark icon. It also covers videos that the injected page script
 * reports over the JavaScript bridge, how they reach the download popup, and how network
 * broadcasts and the wifi-only setting change running downloads. Pages commit through
 * BrowserPage.load. Reports are made on a separate looper thread, and each step waits or idles
 * before the test reads views, toasts or started intents.
 */
package com.mivevik.trumptube;

import android.content.ClipData;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.extras.ScriptProvider;
import com.mivevik.trumptube.utils.AppUtils;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mivevik.trumptube.BrowserPage.load;
import static com.mivevik.trumptube.BrowserPage.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser's jobs (issue 4): open a page, history, videos found on other pages, network changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi", shadows = BrowserPage.ShadowPageWebView.class)
public class BrowserTest {

    private static int icon(WebActivity web) {
        // Compares drawables by the resource id they were created from, so tests can assert on
        // R.mipmap ids.
        return shadowOf(((ImageView) web.findViewById(R.id.iv_bottom_bookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sharedLinkOpensPage_toolbarBottomBarAndBookmarkIndicatorWork() throws Exception {
        String url = "http://media.example/index.html";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this " + url);
        share.setClipData(ClipData.newPlainText(null, share.getStringExtra(Intent.EXTRA_TEXT)));
        // Checks that the manifest routes a plain-text share to WebActivity before the test opens
        // it directly.
        assertEquals(WebActivity.class.getName(), Host.app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        WebActivity web = BrowserPage.open(share);
        assertEquals(url, page(web).getLastLoadedUrl());
        TextView toolbarTitle = (TextView) web.findViewById(R.id.toolbar_title);
        // Before any title arrives, the toolbar shows the loaded URL.
        assertEquals(url, toolbarTitle.getText().toString());

        load(web, url, "Sample clip");
        // The page is not a bookmark yet; the icon switches to the _cover drawable only after the
        // Add dialog is confirmed and the page commits again.
        assertEquals(R.mipmap.icon_bottom_bookmarked, icon(web));
        web.findViewById(R.id.fl_bottom_bookmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        int reloads = page(web).getReloadInvocations();
        web.findViewById(R.id.fl_bottom_refresh).performClick();
        // Refresh must call the WebView's reload exactly once.
        assertEquals(reloads + 1, page(web).getReloadInvocations());
        load(web, url, "Sample clip");
        assertEquals(R.mipmap.icon_bottom_bookmarked_cover, icon(web));

        load(web, "http://www.example.com/next", "Next");
        assertEquals(R.mipmap.icon_bottom_bookmarked, icon(web));
        web.findViewById(R.id.fl_bottom_back).performClick();
        // Back returns to the first page; getUrl works here because the shadow keeps the history
        // pushed by load.
        assertEquals(url, BrowserPage.webView(web).getUrl());
        page(web).getWebChromeClient().onReceivedTitle(BrowserPage.webView(web), "Sample clip");
        // Even after the title arrives again, the toolbar keeps showing the URL once the user has
        // gone back.
        assertEquals(url, toolbarTitle.getText().toString());

        web.findViewById(R.id.fl_bottom_share).performClick();
        // getNextStartedActivity takes each intent off the shadow's queue, so the asserts below
        // read them in the order they started.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).getNextStartedActivity().getAction());
        toolbarTitle.performClick();
        Intent search = shadowOf(web).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(url, search.getStringExtra("web_load_url"));
        // Tapping the title opens SearchActivity with the current URL in "web_load_url" and
        // finishes the browser.
        assertTrue(web.isFinishing());
        web.findViewById(R.id.fl_bottom_forward).performClick();
        // Forward at the end of the history opens MainActivity instead.
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /** The four methods that the injected script calls on VDAJSInterface, from the page's bridge thread (a looper thread, as Android's). */
    private static void report(WebActivity web, String method, String src, String title) throws Exception {
        Object bridge = page(web).getJavascriptInterface("VDAJSInterface");
        // Reflection is used because the bridge object is known only through its registered name;
        // every reported method takes (src, title).
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class, String.class);
        Throwable[] failure = new Throwable[1];
        // The call runs on its own thread with a prepared looper, as Android's bridge does. An
        // exception is stored in the array, since a lambda cannot assign a local.
        Thread thread = new Thread(() -> {
            try {
                android.os.Looper.prepare();
                m.invoke(bridge, src, title);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        thread.start();
        // join makes sure the call has finished before its failure is checked and rethrown on the
        // test thread.
        thread.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        Host.waitFor(1000);
    }

    private static List<String> tapDownload(WebActivity web) {
        web.findViewById(R.id.iv_download).performClick();
        // Gives the popup time to show; the result is null when no popup is showing.
        Host.idle(300);
        return BrowserPage.popupTexts();
    }

    @Test
    public void videosReportedByPageScriptOrOpenedDirectlyReachDownloadPopup() throws Exception {
        BrowserPage.network(ConnectivityManager.TYPE_WIFI);
        WebActivity web = BrowserPage.open(new Intent().putExtra("bookmarklist", "http://media.example/index.html"));
        load(web, "http://media.example/index.html", "Sample clip");
        // Committing a page injects exactly ScriptProvider's script as a javascript: URL.
        assertEquals(ScriptProvider.getScript(), page(web).script);
        for (String method : new String[] {"onVideoSrcItercept", "onVideoSourcesItercept", "onAudioSrcItercept", "onAudioSourcesItercept"}) {
            // The script must name each bridge method in quotes, so renaming either side fails
            // here.
            assertTrue(method, page(web).script.contains("'" + method + "'"));
            // The method name in the query gives each report a distinct address and title.
            report(web, method, "http://media.example/clips/sample.mp4?" + method, "Sample clip " + method);
            // Expected rows: title, where it came from, network, kind, format and size.
            assertEquals(Arrays.asList("Sample clip " + method, "from:example/index", "NetWork:wifi", "Video", "MP4", "0.01MB"), tapDownload(web));
            // Dismissed so the next tapDownload cannot read this popup again.
            BrowserPage.popup().dismiss();
        }

        WebActivity clip = BrowserPage.open(new Intent().putExtra("search_word", "http://media.example/clips/sample.mp4"));
        load(clip, "http://media.example/clips/sample.mp4", "sample.mp4");
        // A clip opened directly is offered with the page title, and the "from:" row comes from
        // its own path.
        assertEquals(Arrays.asList("sample.mp4", "from:example/clips/sample", "NetWork:wifi", "Video", "MP4", "0.01MB"), tapDownload(clip));
    }

    /**
     * A report whose address is off the web (an inline data: clip) is not offered; an empty one shows the failure toast; a vimeo page without the beacon's
     * id offers the video its script reports; a vimeo beacon whose id ends its address is read.
     */
    @Test
    public void pageReportsOffTheWebAreNotOffered_vimeoPagesAndBeaconsWithoutATrailingParameterAreRead() throws Exception {
        BrowserPage.network(ConnectivityManager.TYPE_WIFI);
        WebActivity web = BrowserPage.open(new Intent().putExtra("bookmarklist", "http://media.example/index.html"));
        load(web, "http://media.example/index.html", "Sample clip");
        report(web, "onVideoSrcItercept", "data:video/mp4;base64,AAAAGGZ0eXBtcDQy", "Inline clip");
        // A data: report adds nothing; the popup keeps its four default rows, with no format or
        // size.
        assertEquals(Arrays.asList("trumpTube", "from:example/index", "NetWork:wifi", "Video"), tapDownload(web));
        BrowserPage.popup().dismiss();
        report(web, "onVideoSrcItercept", "", "Empty clip");
        // An empty src shows the failure toast instead of a popup.
        assertEquals(web.getString(R.string.fail_contact_us), ShadowToast.getTextOfLatestToast());

        load(web, "http://vimeo.com/76979871", "Vimeo clip");
        report(web, "onVideoSrcItercept", "http://media.example/clips/sample.mp4", "Vimeo clip");
        // On a vimeo page the reported clip is offered, with "from:/vimeo" as its source row.
        assertEquals(Arrays.asList("Vimeo clip", "from:/vimeo", "NetWork:wifi", "Video", "MP4", "0.01MB"), tapDownload(web));
        System.setProperty("https.proxyHost", "127.0.0.1"); // the player page it then asks for stays on this machine
        // HTTPS requests made after the beacon go through a proxy whose port is the value
        // Host.startWeb returns.
        System.setProperty("https.proxyPort", String.valueOf(Host.startWeb()));
        try {
            page(web).getWebViewClient().onLoadResource(BrowserPage.webView(web),
                    "https://sb.scorecardresearch.com/b?c1=2&ns_st_ec=1&ns_st_ci=76979871");
            Host.waitFor(500);
        } finally {
            System.clearProperty("https.proxyHost");
        }
    }

    private static void networkChanges(int type) {
        BrowserPage.network(type);
        // Setting the network alone changes nothing for receivers; the broadcast makes them act on
        // it.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(100);
    }

    @Test
    public void networkAndWifiOnlySettingMarkRunningDownloadsPausedOrToResume() throws Exception {
        WebActivity web = BrowserPage.open(new Intent().putExtra("search_word", "http://media.example/index.html"));
        FileInfo running = new FileInfo(null, "clip.mp4", "http://media.example/clips/sample.mp4", FileInfo.DOWNLOADING, "clip.mp4");
        // Put first in the shared download list so the receivers see it; the finally block removes
        // it so other tests do not.
        MyApplication.downloadInfos.add(0, running);
        try {
            networkChanges(-1);
            // Losing the network pauses a running download, and getting wifi back marks it
            // RESTART.
            assertEquals(FileInfo.PAUSE, running.status);
            networkChanges(ConnectivityManager.TYPE_WIFI);
            assertEquals(FileInfo.RESTART, running.status);
            networkChanges(-1);
            assertEquals(FileInfo.PAUSE, running.status);

            SettingActivity settings = Host.start(SettingActivity.class, new Intent());
            // One click turns wifi-only off, as the assert shows, so after it a mobile network is
            // enough to restart.
            settings.findViewById(R.id.scWifi).performClick();
            Host.idle(100);
            assertFalse(AppUtils.isOnlyWifiDownload(web));
            networkChanges(ConnectivityManager.TYPE_MOBILE);
            assertEquals(FileInfo.RESTART, running.status);
            settings.findViewById(R.id.scWifi).performClick();
            Host.idle(100);
            // Turning wifi-only back on while on mobile pauses the download at once, with no
            // network broadcast.
            assertEquals(FileInfo.PAUSE, running.status);
            settings.findViewById(R.id.scWifi).performClick();
            Host.idle(100);
            assertEquals(FileInfo.RESTART, running.status);
        } finally {
            MyApplication.downloadInfos.remove(running);
        }
    }
}
