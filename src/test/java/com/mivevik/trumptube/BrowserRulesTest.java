/*
 * Checks the browser's input and error rules, one activity per case: how each extra key and each
 * shared clip becomes the loaded URL, which error view follows a failed page for each network
 * state, how a touch no view takes is handled, and which page downloads are kept from the update
 * path. Failures are replayed as a WebView reports them, and results are read from the page shadow
 * and from view visibility.
 */
package com.mivevik.trumptube;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.mivevik.trumptube.BrowserPage.load;
import static com.mivevik.trumptube.BrowserPage.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the browser's jobs rest on: what a way in loads, and which error view a failed page shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi", shadows = BrowserPage.ShadowPageWebView.class)
public class BrowserRulesTest {

    private static String loaded(Intent intent) {
        // Opens a fresh activity for each intent. The result is null when the activity loaded
        // nothing.
        return page(BrowserPage.open(intent)).getLastLoadedUrl();
    }

    @Test
    public void everyWayInLoadsAUrlAsItIsAndOtherTextAsAYoutubeSearch() {
        for (String key : new String[] {"bookmarklist", "search_word", "popular_image_content_click", "popular_url",
                "copy_img_click", "copy_notify_click"}) {
            assertEquals(key, "http://media.example/index.html", loaded(new Intent().putExtra(key, "media.example/index.html")));
            assertEquals(key, "http://www.youtube.com/search?q=cats", loaded(new Intent().putExtra(key, "cats")));
        }
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shared.setClipData(ClipData.newPlainText(null, "Look at www.media.example/index.html"));
        WebActivity web = BrowserPage.open(shared);
        assertEquals("http://www.media.example/index.html", page(web).getLastLoadedUrl());
        assertEquals("a shared text is loaded once", 1, page(web).loads);
        shared.setClipData(ClipData.newRawUri(null, Uri.parse("http://media.example/clips/sample.mp4")));
        // A clip that holds only a URI and no text leaves the last loaded URL null.
        assertEquals("a shared item without text loads nothing", null, loaded(shared));
        shared.setClipData(ClipData.newPlainText(null, "funny cats"));
        // "funny cats" has no address, so it is searched for, and the expected query drops the
        // space, giving "funnycats".
        assertEquals("http://www.youtube.com/search?q=funnycats", loaded(shared));
        assertEquals("http://media.example/index.html",
                loaded(new Intent().putExtra("switchMode", 1).putExtra("url", "http://media.example/index.html")));
    }

    /** A page fails the way a WebView tells it: error, then the app's about:blank loads in its place. */
    private static void fail(WebActivity web, String url) throws InterruptedException {
        WebView view = BrowserPage.webView(web);
        page(web).pushEntryToHistory(url);
        page(web).getWebViewClient().onPageStarted(view, url, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code a WebView reports when a host name does
        // not resolve.
        page(web).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        page(web).getWebViewClient().onPageFinished(view, url);
        // about:blank commits as a page of its own, with its own history entry and callbacks,
        // after the failed page finishes.
        page(web).pushEntryToHistory("about:blank");
        page(web).getWebViewClient().onPageStarted(view, "about:blank", null);
        page(web).getWebViewClient().onPageFinished(view, "about:blank");
        Host.idle(300);
    }

    private static int shown(WebActivity web, int id) {
        return web.findViewById(id).getVisibility();
    }

    @Test
    public void failedPageShowsTheErrorViewForItsKind_andReloadLoadsItAgain() throws Exception {
        // With wifi connected, the failures below are not taken as having no internet.
        BrowserPage.network(ConnectivityManager.TYPE_WIFI);
        WebActivity web = BrowserPage.open(new Intent().putExtra("search_word", "cats"));
        // A single-word host, as a search word typed as an address would give, shows the keyword
        // error view. The dotted host below shows the general one.
        fail(web, "http://cats/");
        assertEquals(View.VISIBLE, shown(web, R.id.ll_load_error_keyword));
        assertEquals(View.GONE, shown(web, R.id.ll_load_error));

        fail(web, "http://nosuch.example/page");
        assertEquals(View.VISIBLE, shown(web, R.id.ll_load_error));
        assertEquals(View.GONE, shown(web, R.id.ll_load_error_keyword));
        // Reload is reached by its visible text and must load the failed address again.
        Host.tapText(web, web.getString(R.string.reload));
        assertEquals("http://nosuch.example/page", page(web).getLastLoadedUrl());
        load(web, "http://nosuch.example/page", "Back again");
        // A page that commits after the reload hides the error view.
        assertEquals(View.GONE, shown(web, R.id.ll_load_error));

        BrowserPage.network(-1);
        WebActivity offline = BrowserPage.open(new Intent().putExtra("search_word", "media.example/index.html"));
        fail(offline, "http://media.example/index.html");
        // With no active network the no-internet view replaces the WebView itself.
        assertEquals(View.VISIBLE, shown(offline, R.id.ll_no_internet));
        assertEquals(View.GONE, shown(offline, R.id.web));
        BrowserPage.network(ConnectivityManager.TYPE_WIFI);
        // Tapping the no-internet view once the network is back shows the WebView again and
        // reloads the failed address.
        offline.findViewById(R.id.ll_no_internet).performClick();
        assertEquals(View.GONE, shown(offline, R.id.ll_no_internet));
        assertEquals(View.VISIBLE, shown(offline, R.id.web));
        assertEquals("http://media.example/index.html", page(offline).getLastLoadedUrl());
    }

    /** A touch that no view takes reaches the activity while no view has focus, as after opening: nothing to hide. */
    @Test
    public void aTouchNoViewTakesIsTakenByTheBrowserWithNoFocusedView() {
        WebActivity web = BrowserPage.open(new Intent().putExtra("search_word", "http://media.example/index.html"));
        assertEquals(null, web.getCurrentFocus());
        long now = SystemClock.uptimeMillis();
        // The point (-5, -5) lies outside every view. dispatchTouchEvent must return true even
        // though getCurrentFocus is null.
        assertTrue(web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -5, -5, 0)));
    }

    /** An installer offered on a page is not taken as the app's update when its address merely names the update host. */
    @Test
    public void aPageInstallerFromAnotherHostIsNotTakenAsTheAppUpdate() {
        WebActivity web = BrowserPage.open(new Intent().putExtra("search_word", "http://media.example/index.html"));
        // The path contains "apps.example" but the host is mirror.example. The download is
        // expected to get no stored id and to send no DownloadManager request.
        page(web).getDownloadListener().onDownloadStart("http://mirror.example/apps.example/OfficialPage.apk", "UA", "",
                "application/vnd.android.package-archive", 1000);
        assertEquals(0, AppUtils.getDownloadManagerId(web));
        assertEquals(0, shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
